// Stand-in for the Fast Android Networking library (not available here): a built request and its builder.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST request. {@link #getAsObject} sends the body parameters as
 * application/x-www-form-urlencoded (UTF-8) with HttpURLConnection on a background thread, parses
 * the answer with Gson into the given class and reports the result on the main thread.
 */
public class ANRequest {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String url;
    private final Map<String, String> bodyParameters;
    private final Priority priority;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
        this.priority = builder.priority;
    }

    /**
     * Sends the request. A 2xx answer whose body Gson parses into {@code objectClass} reaches
     * {@code listener.onResponse}; a network failure, another status, an empty body or a body that
     * does not parse reaches {@code listener.onError}. Both run on the main thread.
     */
    public <T> void getAsObject(final Class<T> objectClass, final ParsedRequestListener<T> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                T parsed = null;
                ANError error = null;
                try {
                    parsed = execute(objectClass);
                } catch (ANError e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new ANError("Request failed: " + e, e);
                }
                final T result = parsed;
                final ANError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        }, "ANRequest " + url);
        worker.setDaemon(true);
        if (priority != null) {
            worker.setPriority(priority.threadPriority);
        }
        worker.start();
    }

    private <T> T execute(Class<T> objectClass) throws ANError {
        String body;
        int status;
        HttpURLConnection connection = null;
        try {
            byte[] form = encodeForm(bodyParameters).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : readFully(in);
        } catch (IOException e) {
            throw new ANError("Connection error: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (status < 200 || status >= 300) {
            throw new ANError("HTTP " + status + ": " + body);
        }
        T parsed;
        try {
            parsed = new Gson().fromJson(body, objectClass);
        } catch (JsonParseException e) {
            throw new ANError("Parse error: " + e.getMessage(), e);
        }
        if (parsed == null) {
            throw new ANError("Parse error: empty answer");
        }
        return parsed;
    }

    private static String encodeForm(Map<String, String> parameters) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            form.append('=');
            String value = entry.getValue();
            form.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        return form.toString();
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Collects the URL, the form fields and the priority of a POST request. */
    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Adds one form field; a later value for the same key replaces the earlier one. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
