// Stand-in for the Facebook SDK (sign-in service not available here): the answer of a graph request.
package com.facebook;

import org.json.JSONObject;

/** The outcome of a stand-in graph request: the answered object, or an error message. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "GraphResponse{error=" + error + "}"
                : "GraphResponse{" + jsonObject + "}";
    }
}
