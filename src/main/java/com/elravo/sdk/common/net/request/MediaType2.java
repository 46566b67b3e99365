/*
 * Parses a Content-Type header into a value that keeps its original text plus an optional Charset.
 * parse is the only way to build one, so every instance has passed the type/subtype check.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A Content-Type value, e.g. "application/json; charset=utf-8".
 */
public final class MediaType2 {

    @NonNull
    private final String value;
    @Nullable
    private final Charset charset;

    private MediaType2(@NonNull String value, @Nullable Charset charset) {
        this.value = value;
        this.charset = charset;
    }

    /**
     * Null when the text is no "type/subtype" or names a charset this runtime lacks.
     */
    @Nullable
    public static MediaType2 parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // Example: application/json; charset="utf-8" splits into the type and one parameter; the
        // quotes are stripped and utf-8 becomes the charset.
        String[] parts = text.split(";");
        // The first segment needs exactly one slash with no whitespace on either side, so a value
        // with no slash, a leading slash or an empty header returns null.
        if (!parts[0].trim().matches("[^/\\s]+/[^/\\s]+")) {
            return null;
        }
        Charset charset = null;
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            // The parameter name matches in any case; with several charset parameters the last one
            // wins.
            if (param.toLowerCase(Locale.US).startsWith("charset=")) {
                try {
                    charset = Charset.forName(param.substring(8).replace("\"", "").trim());
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        // The trimmed full header, parameters included, is kept so toString reproduces it for the
        // outgoing Content-Type.
        return new MediaType2(text.trim(), charset);
    }

    /**
     * The charset parameter, null when there is none.
     */
    @Nullable
    public Charset charset() {
        return charset;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
