/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads directory
 * as "area.apk", then opens the package installer when the download finishes. The usual order is
 * to construct the object, call registerObservers, optionally setProgressListener, then
 * startDownload, and later unregisterObservers. Shared state is downloadId. startDownload sets it,
 * queryProgress filters on it, and installDownloadedApk ignores completion broadcasts for any
 * other ID. On Android O and later without install permission, the completion receiver hands a
 * PermissionCallback to AndroidOPermissionActivity through a static field and lets that screen
 * decide whether to install.
 */
package app.platform;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.welbero.measurement_speed.AndroidOPermissionActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载 APK 并在下载完成后安装
 */
public class ApkDownloader {

    /**
     * Weak handle used by the constructor, startDownload and the register methods. The strong
     * activity field below is used only for startActivityForResult.
     */
    public WeakReference<Activity> activityRef;

    public DownloadManager downloadManager;
    public DownloadObserver downloadObserver;
    public DownloadCompleteReceiver completeReceiver;
    public ProgressListener progressListener;

    /**
     * Zero until startDownload enqueues a request. Every progress query and completion check
     * compares against this value.
     */
    public long downloadId;
    /**
     * Recomputed on each install attempt rather than cached from an earlier check.
     */
    public boolean canInstallUnknownSources;
    public Activity activity;

    /**
     * Implemented by the completion receiver and stored on AndroidOPermissionActivity, which
     * reports whether install permission was granted.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Receives bytes downloaded so far and total bytes from queryProgress.
     */
    public interface ProgressListener {
        void onProgress(int downloaded, int total);
    }

    public ApkDownloader(Activity activity) {
        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
        this.downloadManager = (DownloadManager) activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // Handler() binds to the constructing thread's Looper, so onChange and the listener
        // callback run on that thread.
        this.downloadObserver = new DownloadObserver(new Handler());
        this.completeReceiver = new DownloadCompleteReceiver();
    }

    public class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the observed downloads URI triggers a fresh query of this
            // downloadId. The method does not inspect which row changed.
            queryProgress();
        }
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {
                    // A static slot holds only the callback from the most recent broadcast. The
                    // captured context and intent are reused if permission is granted later.
                    AndroidOPermissionActivity.callback = new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            installDownloadedApk(context, intent);
                        }
                        @Override
                        public void onPermissionDenied() {
                            Toast.makeText(context, "授权失败，无法安装应用", Toast.LENGTH_SHORT).show();
                        }
                    };
                    Intent permissionIntent = new Intent(context, AndroidOPermissionActivity.class);
                    context.startActivity(permissionIntent);
                } else {
                    installDownloadedApk(context, intent);
                }
            } else {
                installDownloadedApk(context, intent);
            }
        }
    }

    /**
     * Returns the local file only for a download with this ID in STATUS_SUCCESSFUL. It returns
     * null for ID -1, no matching row, or an empty local URI, and it closes the cursor in every
     * non-null case.
     */
    public static File getDownloadedFile(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = null;
        if (downloadId != -1L) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // COLUMN_LOCAL_URI holds a file URI here, so its path component becomes
                        // the File.
                        file = new File(Uri.parse(uriString).getPath());
                    }
                }
                cursor.close();
            }
        }
        return file;
    }

    public void startDownload(String apkUrl, String title, String desc) {
        // The same fixed name is rebuilt by installDownloadedApk on Android N and later, which
        // uses this path instead of asking DownloadManager. Any existing copy is deleted before
        // the new request is queued.
        File apkFile = new File(activityRef.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "area.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activityRef.get(),
                Environment.DIRECTORY_DOWNLOADS,
                "area.apk");
        request.setMimeType("application/vnd.android.package-archive");
        // Replaces any earlier ID, so completions of earlier downloads no longer pass the ID check
        // in installDownloadedApk.
        downloadId = downloadManager.enqueue(request);
    }

    public final void installDownloadedApk(Context context, Intent intent) {
        // Defaults to -1 when the broadcast carries no ID, and -1 never matches an ID returned by
        // enqueue.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);

        if (id != downloadId) {
            return;
        }

        Uri uri = null;
        // The URI form depends on the API level. Below M it uses DownloadManager's own URI. From M
        // up to N it builds a file URI from the queried path and returns silently if the file is
        // not found. On N and later it uses a FileProvider content URI with grant flags, because
        // file URIs cannot be handed to another app there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uri = downloadManager.getUriForDownloadedFile(id);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File apkFile = getDownloadedFile(context, id);
            if (apkFile == null) {
                return;
            }
            uri = Uri.fromFile(apkFile);
        } else {
            uri = FileProvider.getUriForFile(context, "cn.welbero.measurement", new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "area.apk"));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canInstallUnknownSources = context.getPackageManager().canRequestPackageInstalls();
        } else {
            // 低于 Android O 时无需单独授权安装未知来源应用
            canInstallUnknownSources = true;
        }

        // Without permission, a toast is shown and the unknown-sources settings screen opens with
        // request code 8. This method does not retry the install afterwards.
        if (!canInstallUnknownSources) {
            Toast.makeText(context, "请打开安装未知来源应用的权限", Toast.LENGTH_SHORT).show();
            Uri packageURI = Uri.parse("package:" + "cn.welbero.measurement");
            Intent unknownIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            activity.startActivityForResult(unknownIntent, 8);
        } else {
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }

    /**
     * Must follow registerObservers; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void unregisterObservers() {
        activityRef.get().getContentResolver().unregisterContentObserver(downloadObserver);
        activityRef.get().unregisterReceiver(completeReceiver);
    }

    public void registerObservers() {
        activityRef.get().getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
        activityRef.get().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Index 0 holds bytes so far, index 1 the total size, and index 2 the status. All stay 0 when
     * no row matches, for example before startDownload has run.
     */
    public final void queryProgress() {
        int[] bytesAndStatus = new int[3];
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (progressListener != null) {
            // The total may be -1 while DownloadManager does not yet know the size.
            progressListener.onProgress(bytesAndStatus[0], bytesAndStatus[1]);
        }
    }
}
