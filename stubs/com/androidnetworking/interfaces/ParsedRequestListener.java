// Stand-in for the Fast Android Networking library (not available here): listener for a parsed answer.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives, on the main thread, either the parsed answer or the error. */
public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
