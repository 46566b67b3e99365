/*
 * Runs one HTTP exchange through HttpURLConnection off the caller's thread and reports it to an
 * HttpCallback. enqueue snapshots the request field and schedules a task. The task calls execute,
 * which writes the optional body, reads the whole response into memory and disconnects, then
 * passes either the response or the caught exception to the callback.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;

import com.elravo.sdk.util.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends its request on a pooled thread and hands the outcome to the callback there.
 */
public final class AsyncRequest {

    /**
     * Applied separately to connecting and to each read, so a slow stream can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    public HttpRequest request;

    public void enqueue(@NonNull final HttpCallback callback) {
        // Copied at enqueue time, so assigning a new request to the field afterwards does not
        // change the one already scheduled.
        final HttpRequest httpRequest = request;
        TaskScheduler.executeAsync(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = execute(httpRequest);
                } catch (IOException | RuntimeException e) {
                    callback.onFailure(httpRequest, new HttpError(e));
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    @NonNull
    private static HttpResponse execute(@NonNull HttpRequest httpRequest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(httpRequest.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(httpRequest.method);
            RequestBody2 body = httpRequest.body;
            if (body != null) {
                connection.setDoOutput(true);
                if (body.contentType != null) {
                    connection.setRequestProperty("Content-Type", body.contentType.toString());
                }
                // Sends a Content-Length of exactly the body length and streams the bytes without
                // an extra internal buffer.
                connection.setFixedLengthStreamingMode(body.content.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.content);
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up deliver their body on the error stream, which can be null
            // when the server sent none; the body then stays empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            return new HttpResponse(httpRequest, code, connection.getContentType(), data.toByteArray());
        } finally {
            // Runs on success and failure alike, after the body has been fully read.
            connection.disconnect();
        }
    }
}
