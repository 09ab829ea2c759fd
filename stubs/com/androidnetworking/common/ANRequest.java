// Stand-in for the Fast Android Networking library (not available here): a built request and its builder.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.RequestsUtils;

/**
 * A form POST request. {@link #getAsObject} sends the body parameters through the app's own
 * {@link RequestsUtils} (a form POST on a background thread, answered on the main thread) and
 * parses the answer with Gson into the given class.
 */
public class ANRequest {

    private final String url;
    private final Map<String, String> bodyParameters;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
    }

    /**
     * Sends the request. A 2xx answer whose body Gson parses into {@code objectClass} reaches
     * {@code listener.onResponse}; a network failure, another status, an empty body or a body that
     * does not parse reaches {@code listener.onError}. Both run on the main thread.
     */
    public <T> void getAsObject(final Class<T> objectClass, final ParsedRequestListener<T> listener) {
        RequestsUtils.sendJSONRequest(url, 0, 1, bodyParameters, null, new RequestsUtils.RequestStatusListener() {
            @Override
            public void requestDone(int requestId, String result) {
                T parsed;
                try {
                    parsed = new Gson().fromJson(result, objectClass);
                } catch (JsonParseException e) {
                    listener.onError(new ANError("Parse error: " + e.getMessage(), e));
                    return;
                }
                if (parsed == null) {
                    listener.onError(new ANError("Parse error: empty answer"));
                } else {
                    listener.onResponse(parsed);
                }
            }

            @Override
            public void requestFailed(int requestId) {
                listener.onError(new ANError("Request failed: " + url));
            }
        });
    }

    /** Collects the URL and the form fields of a POST request. */
    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Adds one form field; a later value for the same key replaces the earlier one. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /** The stand-in runs every request alike, whatever its priority. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
