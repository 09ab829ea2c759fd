// Stand-in for the Facebook SDK (sign-in service not available here): the "me" request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The "me" request: answers the token's account as a JSONObject, on the main thread. The answer
 * always holds "id"; without a "fields" parameter it also holds "name"; with one, it holds the
 * listed fields the account has ("name", and "email" when facebook.account.email is set). Without
 * a token the callback gets a null object and a response carrying the error.
 */
public class GraphRequest {

    /** Receives the answered object of a request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers the request later on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error = null;
                if (accessToken == null) {
                    error = "An active access token must be used to query the current user.";
                } else {
                    try {
                        object = answerMe(accessToken.userId);
                    } catch (JSONException e) {
                        error = e.toString();
                    }
                }
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object, error));
                }
            }
        });
    }

    private JSONObject answerMe(String userId) throws JSONException {
        JSONObject me = new JSONObject();
        me.put("id", userId);
        String fieldList = parameters.getString("fields");
        if (fieldList == null) {
            me.put("name", StandInAccount.nameOf(userId));
            return me;
        }
        Set<String> fields = new HashSet<>();
        for (String field : Arrays.asList(fieldList.split(","))) {
            fields.add(field.trim());
        }
        if (fields.contains("name")) {
            me.put("name", StandInAccount.nameOf(userId));
        }
        String email = StandInAccount.emailOf(userId);
        if (fields.contains("email") && email != null) {
            me.put("email", email);
        }
        return me;
    }
}
