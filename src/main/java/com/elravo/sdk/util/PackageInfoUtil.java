/*
 * Queries the package manager through the SDK's application context, so every method needs that
 * context to be set first.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;

/**
 * Installed packages, seen through the application context's package manager.
 */
public final class PackageInfoUtil {

    private PackageInfoUtil() {
    }

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull String packageName, int flags) {
        try {
            // An unknown package comes back as null instead of as the exception.
            return AdEngineBase.getApplicationContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(@NonNull String packageName) {
        // Flags 0 asks for the basic record only, which is enough to tell whether the package
        // exists.
        return getPackageInfo(packageName, 0) != null;
    }

    /**
     * Name of the store that installed this app, empty when it was installed otherwise.
     */
    @NonNull
    public static String getIsuname() {
        Context context = AdEngineBase.getApplicationContext();
        try {
            // The installer is null for an app installed without a store, and that becomes the
            // empty string; an IllegalArgumentException for an unknown package name gives the same
            // result.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
