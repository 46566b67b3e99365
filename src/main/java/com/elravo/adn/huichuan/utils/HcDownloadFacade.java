/*
 * Bridges the download engine to an ad listener. startDownload hands DownloadFacade a callback
 * that turns each task event into the matching RewardVideoDownloadListener call. Each call passes
 * the content length, bytes written and request file name read from the DownloadTask, plus the
 * caller's app name. showDownloadConfirm decides whether to ask the user through an AdDialog first
 * and, on confirmation or when no dialog is needed, calls startDownload. A null listener is
 * allowed; events then do nothing beyond the optional debug log.
 */
package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.download.DownloadFacade;
import com.elravo.adn.huichuan.download.SimpleDownloadTaskCallback;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;
import com.elravo.adn.huichuan.view.ui.dialog.AdDialog;
import com.elravo.sdk.util.ResourceUtils;
import app.download.task.DownloadTask;

public final class HcDownloadFacade {
    private static final String TAG = "HCDownloadFacade";
    /**
     * Copied from AdConfig.debug once, when the class initialises, so later changes to that flag
     * are not seen here.
     */
    private static final boolean DEBUG = AdConfig.debug;

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * 广告下载
     */
    public static void startDownload(@NonNull final Context context, @NonNull final String url,
                                     final String appName,
                                     @Nullable final RewardVideoDownloadListener listener) {
        // Every event reads its sizes from dt.segmentManager at the moment it fires, so reported
        // numbers are whatever the task has counted by then.
        DownloadFacade.startDownload(context, url, new SimpleDownloadTaskCallback() {

            @Override
            public void onDownloadTaskStarted(DownloadTask dt) {
                // A started task is reported as onIdle, not as active.
                if (listener != null) {
                    listener.onIdle();
                }
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();

                    b.append("【HCDownload】onIdle,appName=");
                    b.append(appName);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    AdLog.log(TAG);
                }
            }

            @Override
            public void onDownloadTaskFailed(DownloadTask dt) {
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();
                    b.append("【HCDownload】onDownloadTaskFailed,appName=");
                    b.append(appName);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    AdLog.log(TAG);
                }
                String fileName = dt.request.fileName;
                if (listener != null) {
                    // Like pause and both active paths, this passes the total length before bytes
                    // written.
                    listener.onDownloadFailed(dt.segmentManager.contentLength, dt.segmentManager.wroteLength,
                            fileName, appName);
                }
            }

            @Override
            public void onDownloadTaskSpeedChanged(DownloadTask dt, int speedBytePerSecond) {
                // Both lengths are read once so the log and the listener see the same pair; the
                // speed value itself is not passed on, only progress through onDownloadActive.
                long wroteLength = dt.segmentManager.wroteLength;
                long totalSize = dt.segmentManager.contentLength;
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();
                    b.append("【HCDownload】onDownloadTaskResume,appName=");
                    b.append(appName);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    b.append(",");
                    b.append(wroteLength);
                    b.append(",");
                    b.append(totalSize);
                    AdLog.log(TAG);
                }
                if (listener != null) {
                    listener.onDownloadActive(totalSize, wroteLength, dt.request.fileName, appName);
                }
            }

            @Override
            public void onDownloadTaskPause(DownloadTask dt) {
                // Pause reports the same total-then-written pair as failure, so a listener can
                // show how far the task got.
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();
                    b.append("【HCDownload】onDownloadTaskPause,appName=");
                    b.append(appName);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    AdLog.log(TAG);
                }
                if (listener != null) {
                    String fileName = dt.request.fileName;
                    listener.onDownloadPaused(dt.segmentManager.contentLength, dt.segmentManager.wroteLength,
                            fileName, appName);
                }
            }

            @Override
            public void onDownloadTaskResume(DownloadTask dt) {
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();
                    b.append("【HCDownload】onDownloadTaskResume,appName=");
                    b.append(appName);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    AdLog.log(TAG);
                }
                if (listener != null) {
                    String fileName = dt.request.fileName;
                    // Resume reuses onDownloadActive, so by the callback alone a listener cannot
                    // tell a resume from a progress update.
                    listener.onDownloadActive(dt.segmentManager.contentLength, dt.segmentManager.wroteLength,
                            fileName, appName);
                }

            }

            @Override
            public void onDownloadTaskSuccess(DownloadTask dt) {
                if (isDebug()) {
                    StringBuilder b = new StringBuilder();
                    b.append("【HCDownload】onDownloadTaskSuccess,appName=");
                    b.append(appName);
                    b.append(",totalSize=");
                    b.append(dt.segmentManager.contentLength);
                    b.append(",taskId=");
                    b.append(dt.taskId);
                    AdLog.log(TAG);
                }
                String fileName = dt.request.fileName;
                if (listener != null) {
                    // Success passes only the total length; bytes written is not reported.
                    listener.onDownloadFinished(dt.segmentManager.contentLength, fileName, appName);
                }
            }

        });

    }


    /**
     * DeviceType and AdConfig are read on every call, so the same arguments may show a dialog on
     * one call and start directly on the next.
     */
    public static void showDownloadConfirm(@NonNull final Context context, @NonNull final String url,
                                           final String appName,
                                           @Nullable final RewardVideoDownloadListener listener) {
        // The confirm dialog is skipped, and the download starts at once, on Wi-Fi with auto
        // refresh on, or on cellular data with logging on.
        boolean allow = true;
        if (DeviceType.isWifi() && AdConfig.isAutoRefresh()) {
            allow = false;
        } else if (DeviceType.isCellular() && AdConfig.isLogEnabled()) {
            allow = false;
        }
        if (allow) {
            AdDialog.DialogBuilder builder = new AdDialog.DialogBuilder(context);
            builder.cancelable = false;
            builder.background = ResourceUtils.getDrawable(context, "adn_download_dialog_bg");
            // Each setter returns a builder, and the styling fields are set on that returned
            // builder before the next setter or show().
            AdDialog.DialogBuilder messageBuilder =
                    builder.setMessage("即将跳转下载" + (!TextUtils.isEmpty(appName) ? appName : "") + "应用");
            messageBuilder.messageTextColor = 0xff333333;
            messageBuilder.messageTextSize = 22;
            messageBuilder.canceledOnTouchOutside = false;
            // The negative button has no click listener, so refusing never starts a download.
            AdDialog.DialogBuilder negativeBuilder = messageBuilder.setNegativeButton("残忍拒绝", null);
            negativeBuilder.negativeTextColor = 0xff999999;
            negativeBuilder.negativeTextSize = 22;
            AdDialog.DialogBuilder positiveBuilder = negativeBuilder.setPositiveButton("去下载",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming starts the same path as the no-dialog branch, with the
                            // captured arguments.
                            startDownload(context, url, appName, listener);
                        }

                    });
            positiveBuilder.positiveTextColor = 0xfff7534f;
            positiveBuilder.positiveTextSize = 22;
            positiveBuilder.show();
        } else {
            startDownload(context, url, appName, listener);
        }
    }

}
