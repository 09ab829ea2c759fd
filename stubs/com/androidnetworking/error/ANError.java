// Stand-in for the Fast Android Networking library (not available here): the error handed to onError.
package com.androidnetworking.error;

/**
 * A failed request: no connection, an HTTP error status, or an answer that could not be parsed
 * into the class the caller asked for. The message says which.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
