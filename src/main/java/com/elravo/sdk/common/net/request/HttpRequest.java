/*
 * Holds a fixed method, URL and optional body built through Builder, plus a mutable extras map
 * that callers fill after build and read back from the response's request.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request; extras travel with it to the callback and are not sent.
 */
public final class HttpRequest {

    @NonNull
    public final String method;
    @NonNull
    public final String url;
    @Nullable
    public final RequestBody2 body;
    /**
     * Starts empty and is not read by AsyncRequest when sending; RequestUtils copies its extras in
     * after build.
     */
    @NonNull
    public final Map<String, Object> extras = new HashMap<>();

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.body = builder.body;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults give a GET with no body; an unset URL reaches AsyncRequest as an empty string,
         * where opening it throws and ends in onFailure.
         */
        private String method = "GET";
        private String url = "";
        @Nullable
        private RequestBody2 body;

        @NonNull
        public Builder method(@NonNull String method, @Nullable RequestBody2 body) {
            this.method = method;
            this.body = body;
            return this;
        }

        @NonNull
        public Builder url(@NonNull String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
