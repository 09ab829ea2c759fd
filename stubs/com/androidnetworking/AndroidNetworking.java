// Stand-in for the Fast Android Networking library (not available here): the POST entry point the app calls.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point of the networking stand-in. Only {@link #post(String)} is offered, because the app
 * starts no other kind of request through this library.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Starts building a form POST to {@code url}. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
