/*
 * Holds a UTF-8 constant and a check for http and https addresses.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetUtil {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private CharsetUtil() {
    }

    /**
     * True for a web address, http:// or https://.
     */
    public static boolean isAbsoluteUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
