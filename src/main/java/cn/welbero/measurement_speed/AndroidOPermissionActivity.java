/*
 * onCreate either reports at once when installs are already allowed or opens the system's
 * unknown-apps setting for this package. onActivityResult checks again when the user returns.
 * Every path leads to notifyResult, which takes the static callback, clears it and closes the
 * screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.platform.ApkDownloader;

/**
 * Asks for the "install unknown apps" permission (Android 8.0 and later) before a downloaded
 * update is installed. ApkDownloader sets callback before starting this screen; the callback is
 * told the outcome once and then cleared, and the screen closes.
 */
public class AndroidOPermissionActivity extends AppCompatActivity {
    /**
     * Static, so the downloader can set it before this screen exists.
     */
    public static ApkDownloader.PermissionCallback callback;
    //安装未知应用权限请求码
    public static final int INSTALL_PERMISSION_CODE = 10086;

    public Context context = this;
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 8.0, or with the permission already granted, no settings screen is shown.
        if (canInstall()) {
            notifyResult(true);
            return;
        }
        // After a recreation the settings screen is already open; its result still comes back.
        if (savedInstanceState == null) {
            // The "package:" URI opens the setting for this app rather than the full list of apps.
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            try {
                startActivityForResult(intent, INSTALL_PERMISSION_CODE);
            } catch (ActivityNotFoundException e) {
                // A device without this settings screen counts as denied.
                notifyResult(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISSION_CODE) {
            // The settings screen returns no useful result code, so the permission itself is checked.
            notifyResult(canInstall());
        }
    }

    //低于 Android O 时无需单独授权
    public boolean canInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists only from API 26, hence the version check.
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    //通知下载器并关闭页面
    public void notifyResult(boolean granted) {
        // The callback is copied and cleared before it is called, so it fires at most once, and a
        // callback set from inside it is not wiped.
        ApkDownloader.PermissionCallback permissionCallback = callback;
        callback = null;
        if (permissionCallback != null) {
            if (granted) {
                permissionCallback.onPermissionGranted();
            } else {
                permissionCallback.onPermissionDenied();
            }
        }
        // The screen closes even when no callback was set.
        finish();
    }
}
