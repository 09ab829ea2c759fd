// Stand-in for the Facebook SDK (sign-in service not available here): result callback of login and share.
package com.facebook;

/** Receives the outcome of a stand-in login or share, on the main thread. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
