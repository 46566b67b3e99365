/*
 * A null check written as a static method.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isNotNull(@Nullable Object object) {
        return object != null;
    }
}
