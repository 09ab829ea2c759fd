// Stand-in for the Facebook SDK (sign-in service not available here): error reported to a FacebookCallback.
package com.facebook;

/** A login or share that could not be done. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
