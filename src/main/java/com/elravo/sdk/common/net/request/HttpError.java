/*
 * Carries the exception that stopped a request before a response was read; toString shows that
 * exception's own text.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;

/**
 * Why a request got no response.
 */
public final class HttpError {

    @NonNull
    public final Throwable cause;

    public HttpError(@NonNull Throwable cause) {
        this.cause = cause;
    }

    @NonNull
    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
