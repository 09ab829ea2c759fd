/*
 * Both public entry points only choose the body and its content type, then hand off to send, which
 * opens a new thread for each request. The outcome is posted through a Handler on the main looper,
 * so listener callbacks run on the UI thread whatever thread made the call. requestId is passed
 * back unchanged, which lets one listener serve several requests.
 */
package utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the app's HTTP requests on a background thread and reports the answer on the main thread.
 * method: 0 GET, 1 POST, 2 PUT, 3 DELETE. A 2xx answer goes to requestDone with its body; a network
 * error or any other status goes to requestFailed.
 */
public class RequestsUtils {

    /**
     * Indexed by the method code. A code outside 0..3 throws inside send's try block and so ends
     * in requestFailed.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /**
     * params are sent as URL-encoded form fields: in the query string for GET and DELETE, in the
     * body for POST and PUT. A null value is sent as an empty field.
     */
    public static void sendJSONRequest(String url, int requestId, int method, Map<String, String> params,
                                       Map<String, String> headers, RequestStatusListener listener) {
        String form = null;
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            try {
                // Fields follow the map's iteration order; e.g. {a=1, b=x y} becomes "a=1&b=x+y",
                // since URLEncoder turns spaces into +.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0)
                        builder.append('&');
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // An empty map gives "", so POST or PUT still sends an empty body with the form
            // content type.
            form = builder.toString();
        }
        // E.g. url "h/p?x=1" with form "a=1" becomes "h/p?x=1&a=1". form is then cleared, so GET
        // and DELETE send no body, and an empty map leaves the URL unchanged.
        if (form != null && (method == 0 || method == 3)) {
            if (form.length() > 0)
                url += (url.contains("?") ? "&" : "?") + form;
            form = null;
        }
        send(url, requestId, method, form, "application/x-www-form-urlencoded; charset=UTF-8", headers, listener);
    }

    /**
     * body is sent as it is, as JSON.
     */
    public static void sendRawDataRequest(String url, int requestId, int method, String body,
                                          Map<String, String> headers, RequestStatusListener listener) {
        // A null body sends no content and no Content-Type header.
        send(url, requestId, method, body, "application/json; charset=UTF-8", headers, listener);
    }

    private static void send(final String url, final int requestId, final int method, final String body,
                             final String contentType, final Map<String, String> headers,
                             final RequestStatusListener listener) {
        // Created here but bound to the main looper, so posting to it from the worker thread
        // reaches the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(METHODS[method]);
                    // A timeout throws and ends in requestFailed: 15 s to connect, 30 s per read.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Set before the caller's headers, so a Content-Type given in headers replaces
                    // this one.
                    if (body != null)
                        connection.setRequestProperty("Content-Type", contentType);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            // Headers with null values are skipped rather than sent.
                            if (header.getValue() != null)
                                connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        // This must come before getOutputStream, and the body must be written
                        // before getResponseCode sends the request.
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Error bodies are not read. A 204 with no body gives "" and still counts as
                    // done.
                    if (code >= 200 && code < 300) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = in.read(buffer)) != -1)
                            bytes.write(buffer, 0, count);
                        in.close();
                        // Decoded as UTF-8 whatever charset the server declares.
                        result = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }

                // result is reassigned above, so a final copy is needed for the inner class.
                final String answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // So requestDone never receives null.
                        if (answer != null)
                            listener.requestDone(requestId, answer);
                        else
                            listener.requestFailed(requestId);
                    }
                });
            }
        }).start();
    }

    public interface RequestStatusListener {
        void requestDone(int requestId, String result);

        void requestFailed(int requestId);
    }
}
