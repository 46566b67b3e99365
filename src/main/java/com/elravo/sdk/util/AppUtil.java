/*
 * Returns the context's package name unchanged, as a static helper for callers holding only a
 * Context.
 */
package com.elravo.sdk.util;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppUtil {

    private AppUtil() {
    }

    @NonNull
    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }
}
