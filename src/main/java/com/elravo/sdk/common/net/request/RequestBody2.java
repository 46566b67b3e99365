/*
 * Pairs an optional content type with the exact bytes AsyncRequest writes; the length of content
 * sets the request's Content-Length.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A request body: its content type and bytes.
 */
public final class RequestBody2 {

    @Nullable
    public final MediaType2 contentType;
    @NonNull
    public final byte[] content;

    private RequestBody2(@Nullable MediaType2 contentType, @NonNull byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * The first byteCount bytes of the data.
     */
    @NonNull
    public static RequestBody2 create(@Nullable MediaType2 contentType, @NonNull byte[] data, int byteCount) {
        // Copying into a fresh array detaches the body from later changes to data; byteCount must
        // lie between 0 and data.length, or the allocation or arraycopy throws.
        byte[] content = new byte[byteCount];
        System.arraycopy(data, 0, content, 0, byteCount);
        return new RequestBody2(contentType, content);
    }
}
