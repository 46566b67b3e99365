/*
 * Starts and tracks APK downloads by URL. Each file is named by the md5 of its URL plus ".apk" and
 * kept in the app's cache directory. startDownload first hands a file already on disk to the
 * install check, then either refuses or resumes an existing task from the shared static map.
 * Otherwise it deletes leftover temporary and segment files and starts a new task. That task
 * reports to a fan-out callback that forwards events to the caller's listener and to a
 * notification manager. On success it removes the task from the map, renames the ".tmp" file to
 * the APK name and runs the install check.
 */
package com.elravo.adn.huichuan.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.RequestConfig;
import app.core.SdkInitializer;
import app.download.segment.SegmentManager;
import app.download.task.DownloadState;
import app.download.task.DownloadTask;
import com.elravo.adn.huichuan.constant.GlobalConfig2;
import com.elravo.adn.huichuan.download.notification.DownloadNotificationManager;
import com.elravo.adn.huichuan.utils.ApkUtils;
import com.elravo.adn.huichuan.utils.DeviceIds;
import com.elravo.sdk.util.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 下载管理facade
 */
public final class DownloadFacade {


    private static final String TAG = "DownloadFacade";

    private static final String EMPTY = "";
    private static final String APK_SUFFIX = ".apk";
    private static final String TMP_SUFFIX = ".tmp";

    private static final boolean DEBUG = GlobalConfig2.debug;

    /**
     * Shared by all callers and keyed by the exact URL string. An entry is added when a new task
     * starts, and removed on success or when a download is restarted from scratch.
     */
    private static HashMap<String, DownloadTask> tasks = new HashMap<>();


    /**
     * Returns the live map, not a copy, so a caller that changes it changes the lookup
     * startDownload relies on.
     */
    public static HashMap getTasks() {
        return tasks;
    }


    /**
     * 检查apk是否已安装，未安装则去安装，安装失败则删除该文件
     *
     * @param path apk文件的路径
     */
    private static void deleteStaleFile(String path) {
        File file = new File(path);
        // 如果安装过同名应用，不重新安装
        if (ApkUtils.isArchiveInstalled(GlobalConfig2.getContext(), path)) {
            return;
        }

        // Only a false result from installApk deletes the file, so the next startDownload call for
        // the URL no longer finds it and downloads again. An installed archive or a successful
        // install keeps the file.
        if (!ApkUtils.installApk(GlobalConfig2.getContext(), path)) {
            if (file.delete()) {
                if (DEBUG) {
                    LogUtil.log("checkFileExistOrInstalled,deleteFile success");
                }
            } else {
                if (DEBUG) {
                    LogUtil.log("checkFileExistOrInstalled,deleteFile failed");
                }
            }
        }

    }

    /**
     * The same URL always gives the same name, which is how startDownload recognises an APK
     * downloaded earlier.
     */
    private static String getApkFileName(String url) {
        return DeviceIds.md5(url) + APK_SUFFIX;
    }


    /**
     * The success callback strips the last four characters (".tmp") from this name to get the
     * final APK name.
     */
    private static String getTmpFileName(String url) {
        return DeviceIds.md5(url) + APK_SUFFIX + TMP_SUFFIX;
    }

    public static void checkFileExistOrInstalled(String path) {
        deleteStaleFile(path);
    }

    /**
     * 获取下载地址，如果SD卡不可用则放置到/data/data/包名/cache
     */
    private static String getDownloadDir(Context context) {
        String result = EMPTY;

        try {
            // The external cache is tried when storage is mounted or built in. A null from
            // getExternalCacheDir, or any Throwable here, leaves result empty.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                //If external storage is mounted or not removable
                File outFile = context.getExternalCacheDir();
                if (outFile != null) {
                    result = outFile.getPath();
                }
            }
        } catch (Throwable e) {
        }

        // An empty result falls back to the app's internal cache directory.
        if (TextUtils.isEmpty(result)) {
            //If internal memory cache
            result = context.getCacheDir().getPath();
        }
        return result;
    }

    /**
     * 开始下载
     *
     * @param context
     * @param url
     */
    public static void startDownload(@NonNull Context context, @NonNull final String url,
                                     @Nullable DownloadTask.TaskListener listener) {
        String downloadPath = getDownloadDirPath();
        // Overwrites the shared transition table's entry for STARTED on every call, before any
        // task here is resumed or created.
        DownloadState.TRANSITIONS.put(DownloadState.STARTED,
                new DownloadState[]{DownloadState.PENDING, DownloadState.PAUSE});
        String fileName = getApkFileName(url);

        String realPath = downloadPath + File.separator + fileName;
        //第一步判断本地如果有，则去安装
        File localFile = new File(realPath);
        // A final APK already on disk skips downloading entirely. The call returns after the
        // install-or-delete check, with no toast.
        if (localFile.exists()) {
            deleteStaleFile(realPath);

            return;
        }
        //第二步判断任务是否是新任务，如果是新任务开始，老旧有的任务则判断状态继续还是重新开始
        final DownloadTask oldDownloadTask = tasks.get(url);
        if (null != oldDownloadTask) {
            DownloadState state = oldDownloadTask.state;
            // These states count as busy, so the call only shows a toast.
            if (state == DownloadState.SUCCESS || state == DownloadState.STARTED
                    || state == DownloadState.RECEIVING || state == DownloadState.PENDING) {
                Toast.makeText(context, "任务正在下载", Toast.LENGTH_SHORT).show();
                return;
            } else if (state == DownloadState.PAUSE || state == DownloadState.TO_PAUSE
                    || state == DownloadState.FAILED) {
                Toast.makeText(context, "任务继续下载", Toast.LENGTH_SHORT).show();
                // If start() returns false, the code falls through and a fresh task replaces the
                // old one. States not listed in either branch also fall through.
                if (oldDownloadTask.start()) {
                    return;
                }
            }
        }

        //第三步开始下载

        //初始化sdk
        SdkInitializer.init(context.getApplicationContext());

        //临时文件名
        String tmpFileName = getTmpFileName(url);

        //重新开始下载
        tasks.remove(url);
        // remove old task resource
        File tmpFile = new File(downloadPath, tmpFileName);
        File segmentFile = new File(downloadPath, SegmentManager.configFileName(tmpFileName));
        // Deleting the temp file and its segment config means the new task finds no partial data
        // from an earlier attempt. Failed deletes are ignored.
        tmpFile.delete();
        segmentFile.delete();

        RequestConfig requestConfig = new RequestConfig(url, downloadPath, tmpFileName);

        // super runs first, so every registered listener, the notification included, hears of
        // success before the file is renamed.
        SimpleDownloadTaskCallback simpleDownloadTaskCallback = new SimpleDownloadTaskCallback(listener) {
            @Override
            public final void onDownloadTaskSuccess(DownloadTask task) {
                super.onDownloadTaskSuccess(task);
                String fileName = task.request.fileName;
                getTasks().remove(url);

                // 去掉.tmp后缀得到apk路径
                String tempPath = task.request.path + File.separator + fileName;
                // Drops ".tmp": for example "<dir>/ab12.apk.tmp" becomes "<dir>/ab12.apk". If the
                // APK already exists the rename is skipped. If the rename fails, nothing is
                // installed.
                String localPath = tempPath.substring(0, tempPath.length() - 4);
                File file = new File(localPath);

                if (!file.exists()) {
                    if (new File(tempPath).renameTo(file)) {
                        checkFileExistOrInstalled(localPath);
                    }
                } else {
                    checkFileExistOrInstalled(localPath);
                }

            }
        };
        // Added after the constructor's listener, so the caller's listener hears each event first.
        simpleDownloadTaskCallback.addDownloadTaskCallback(new DownloadNotificationManager(context));

        final DownloadTask downloadTask = new DownloadTask(requestConfig, simpleDownloadTaskCallback);
        // The cast keeps only the low 32 bits of the clock. The value becomes the notification id
        // and the key DownloadNotificationManager uses to find this task from notification taps.
        downloadTask.taskId = (int) System.currentTimeMillis();
        // Stored before start(), so later calls for the same URL find this task.
        tasks.put(url, downloadTask);
        downloadTask.start();

        Toast.makeText(context, "任务开始下载", Toast.LENGTH_SHORT).show();

    }


    /**
     * 获取下载目录路径
     *
     * @return
     */
    private static String getDownloadDirPath() {
        // The returned path ends with a separator, because EMPTY adds nothing after it.
        String downloadPath = getDownloadDir(GlobalConfig2.getContext());
        downloadPath += File.separator + EMPTY;
        return downloadPath;
    }
}
