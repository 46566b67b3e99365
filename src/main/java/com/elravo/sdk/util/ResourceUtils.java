/*
 * Each getter wraps getIdentifier with a fixed resource type and searches the context's own
 * package.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Looks up the app's resources by name, so the SDK names its layouts and views without an R class;
 * 0 (or null) for a name the app doesn't have.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getLayoutId(@NonNull Context context, @NonNull String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(@NonNull Context context, @NonNull String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(@NonNull Context context, @NonNull String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(@NonNull Context context, @NonNull String name) {
        return getIdentifier(context, name, "string");
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @NonNull String name) {
        int id = getDrawableId(context, name);
        // An id of 0 means there is no drawable of that name, so null is returned without calling
        // getDrawable; the theme resolves theme attributes inside the drawable.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    private static int getIdentifier(@NonNull Context context, @NonNull String name, @NonNull String type) {
        // Resources.getIdentifier searches by name, type and package; here the package is the
        // context's own, and the result is 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
