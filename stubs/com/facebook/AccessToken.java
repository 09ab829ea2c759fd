// Stand-in for the Facebook SDK (sign-in service not available here): the signed-in account's token.
package com.facebook;

/**
 * The token of the account signed in through the stand-in login. The current token is stored in
 * the app's preferences (see {@link StandInAccount}).
 */
public final class AccessToken {

    final String token;
    final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The token of the signed-in account, or null when signed out. */
    public static AccessToken getCurrentAccessToken() {
        return StandInAccount.loadToken();
    }
}
