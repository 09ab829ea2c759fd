// Stand-in for the Facebook SDK (sign-in service not available here): the share result.
package com.facebook.share;

/** Something that shares content; its {@link Result} names the post that a share made. */
public interface Sharer {

    /** A successful share: the id of the post it made. */
    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
