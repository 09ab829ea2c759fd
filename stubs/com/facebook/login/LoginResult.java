// Stand-in for the Facebook SDK (sign-in service not available here): the result of a login.
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful stand-in login: the token of the account that signed in. */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
