/*
 * Emptiness checks on any CharSequence that accept null; a string of spaces counts as not empty.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence text) {
        return !isEmpty(text);
    }
}
