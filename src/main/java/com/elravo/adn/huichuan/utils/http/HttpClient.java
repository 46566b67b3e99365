/*
 * Runs one HTTP exchange per call on a ThreadUtils worker and calls the HttpCallback on that same
 * worker. send opens the connection, writes an optional raw body, reads the status and, for a 2xx
 * answer, the whole body through readAll. The connection is disconnected before the callback runs.
 * Each request ends in exactly one callback call: the body, the caught exception, or the bare
 * status.
 */
package com.elravo.adn.huichuan.utils.http;

import com.elravo.adn.huichuan.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a background thread and hands the body of a 2xx answer to the callback.
 */
public final class HttpClient {

    /**
     * GET always uses this for both connect and read, while POST takes its own value.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static void get(String url, HttpCallback callback) {
        send("GET", url, DEFAULT_TIMEOUT_MS, null, callback);
    }

    /**
     * @param timeoutMs connect and read timeout
     */
    public static void post(String url, int timeoutMs, byte[] body, HttpCallback callback) {
        send("POST", url, timeoutMs, body, callback);
    }

    /**
     * callback is used without a null check on every outcome, so it must be given.
     */
    private static void send(final String method, final String url, final int timeoutMs, final byte[] body,
                             final HttpCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                // getResponseCode can itself return -1 for an answer that is not valid HTTP, which
                // then reports as http status -1.
                int code = -1;
                Throwable error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    connection.setRequestMethod(method);
                    // Only a non-null body turns on output, so a POST with a null body sends none.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        // Fixed-length streaming sends a Content-Length and keeps the connection
                        // from buffering the body a second time.
                        connection.setFixedLengthStreamingMode(body.length);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    code = connection.getResponseCode();
                    // Other statuses skip the body and leave data null, so the last branch
                    // reports, for example, http status 404.
                    if (code >= 200 && code < 300) {
                        data = readAll(connection.getInputStream());
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (data != null) {
                    callback.onBodyReceived(data);
                } else if (error != null) {
                    // String.valueOf turns a null message into the text null.
                    callback.onError(error, String.valueOf(error.getMessage()));
                } else {
                    callback.onError(null, "http status " + code);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read fails, and the exception then
        // reaches send's catch.
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            // read blocks until it has at least one byte or reaches the end of the stream, so the
            // loop stops only at the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
