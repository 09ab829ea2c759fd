// Stand-in for the Facebook SDK (sign-in service not available here): login and logout.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;

/**
 * Signs the account named by the system property {@code facebook.account.id} in and out (see
 * {@link StandInAccount}). There is no Facebook screen: a login succeeds at once for the
 * configured account, or is cancelled when none is set.
 */
public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Forgets the current access token. */
    public void logOut() {
        StandInAccount.signOut();
    }

    /**
     * Stand-in helper (used by LoginButton): signs in the configured account, reading the setting
     * now, and tells {@code callback} (when not null): onSuccess with the new token, or onCancel
     * when no account is set.
     */
    public void logInConfiguredAccount(FacebookCallback<LoginResult> callback) {
        AccessToken token = StandInAccount.signIn();
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
