// Stand-in for the Facebook SDK (sign-in service not available here): the share dialog.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link as the account named by the system property {@code facebook.account.id} (read at
 * share time). There is no Facebook screen: {@link #show} posts the link at once and, later on the
 * main thread, tells the registered callback onSuccess (with the new post's id), onCancel when no
 * account is set on this device, or onError when there is no link to share or the fragment is no
 * longer attached. Each share made is logged under the tag "ShareDialog".
 */
public class ShareDialog {

    private static final String TAG = "ShareDialog";
    private static int postCounter;

    private final Fragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Link content is the only kind this dialog shares. */
    public static boolean canShow(Class<?> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    /** Routes the results of the next shares to {@code callback}; it replaces any earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<Sharer.Result> target = callback;
                if (content == null || content.getContentUrl() == null) {
                    if (target != null) {
                        target.onError(new FacebookException("Nothing to share: the link content has no URL."));
                    }
                    return;
                }
                if (fragment.getActivity() == null) {
                    if (target != null) {
                        target.onError(new FacebookException("The share dialog's fragment is not attached."));
                    }
                    return;
                }
                String accountId = StandInAccount.configuredAccountId();
                if (accountId == null) {
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                String postId = accountId + "_" + nextPostNumber();
                Log.i(TAG, "Shared " + content.getContentUrl()
                        + (content.getQuote() != null ? " with quote \"" + content.getQuote() + "\"" : "")
                        + " as account " + accountId + ", post " + postId);
                if (target != null) {
                    target.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }

    private static synchronized int nextPostNumber() {
        return ++postCounter;
    }
}
