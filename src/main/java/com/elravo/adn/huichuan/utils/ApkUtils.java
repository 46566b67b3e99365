/*
 * Hands APK files to the system installer, reads package names from archive files through
 * PackageManager, and checks or launches installed packages. installApk turns a file path into a
 * view intent that the installer opens. The archive helpers parse the APK to find the package it
 * declares; isArchiveInstalled then looks that name up among installed packages. Failures are
 * swallowed and reported as false, null or a silent return rather than thrown.
 */
package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.file.FileProvider;

import java.io.File;

/**
 * Android App 安装升级工具类
 */
public final class ApkUtils {
    private static final String FILE_PROVIDER_SUFFIX = ".adn.hc.fileProvider";

    /**
     * Returns true only after the install activity was started. A null context, an empty path, a
     * missing file or any exception gives false.
     */
    public static boolean installApk(Context context, String path) {
        boolean toReturn = false;
        if(context != null && !TextUtils.isEmpty(path)){
            try {
                File apkFile = new File(path);
                if(!apkFile.exists()){
                    return toReturn;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                Uri uri = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 为兼容 Android 7.0，增加 FileProvider 控制
                    uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
                } else {
                    uri = Uri.fromFile(apkFile);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Grants the installer read access to the content URI; without it the installer
                // cannot open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The activity is started from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is set above.
                context.getApplicationContext().startActivity(intent);
                toReturn = true;
            } catch (Exception e) {
                new StringBuilder("Exception is ").append(e.toString());
            }
        }
        return toReturn;
    }

    /**
     * True when the archive at packagePath parses and the package it declares is currently
     * installed. An unparseable archive or a NameNotFoundException gives false. context must be
     * non-null.
     */
    public static  boolean isArchiveInstalled(Context context, String packagePath) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(packagePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            String packageName = packageInfo.applicationInfo.packageName;
            PackageInfo pi = null;

            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {

            }

            //installed
            if (pi != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the archive cannot be read or declares an empty package name.
     */
    private static String getPackageNameFromApk(Context context, String path) {
        ApplicationInfo info = getApplicationInfoFromApk(context, path);
        if (info != null && !TextUtils.isEmpty(info.packageName)) {
            return info.packageName;
        }
        return null;
    }

    @Nullable
    private static ApplicationInfo getApplicationInfoFromApk(Context context, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            return info == null ? null : info.applicationInfo;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Does nothing when the name is empty, when the package has no launcher activity, or when
     * starting it fails.
     */
    private static void launchApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (launchIntentForPackage == null) {
                return;
            }
            context.startActivity(launchIntentForPackage);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Any Throwable from the lookup, including NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            packageInfo = null;
        }

        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }

    }
}
