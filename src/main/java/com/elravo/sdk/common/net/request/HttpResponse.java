/*
 * Wraps a finished exchange: status code, the request it answered and the fully read body, with
 * the content type parsed once in the constructor. Body hands out the raw bytes or text decoded
 * with the parsed charset.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A received response: status, body, and the request it answers.
 */
public final class HttpResponse {

    public final int code;
    @NonNull
    public final Body body;
    @NonNull
    public final HttpRequest request;

    public HttpResponse(@NonNull HttpRequest request, int code, @Nullable String contentType, @NonNull byte[] data) {
        this.request = request;
        this.code = code;
        // A missing or unparseable Content-Type, or one naming an unknown charset, leaves
        // contentType null.
        this.body = new Body(MediaType2.parse(contentType), data);
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        // For example 204 counts as success, while 304 and 404 do not.
        return code >= 200 && code < 300;
    }

    public static final class Body {
        @Nullable
        private final MediaType2 contentType;
        @NonNull
        private final byte[] data;

        private Body(@Nullable MediaType2 contentType, @NonNull byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }

        @NonNull
        public byte[] bytes() throws IOException {
            // Returns the stored array itself, so changes the caller makes show in later calls.
            return data;
        }

        /**
         * Decoded with the content type's charset, UTF-8 when it names none.
         */
        @NonNull
        public String string() throws IOException {
            // Example: text/plain; charset=ISO-8859-1 decodes as Latin-1, while application/json
            // with no charset parameter decodes as UTF-8.
            Charset charset = contentType != null && contentType.charset() != null ? contentType.charset() : StandardCharsets.UTF_8;
            return new String(data, charset);
        }
    }
}
