/*
 * Shows and controls one status-bar notification per download task, drawn with a custom
 * DownloadNotificationView. Each notification is posted under the task's id, so a new one replaces
 * the old. Pause, resume, failure, success and speed-change events rebuild the whole notification
 * from the task's state and segment counters. The start event records the task in a map keyed by
 * task id. A broadcast receiver registered in the constructor maps taps on the notification body
 * and its control button back to that task, to install the APK or to resume, retry or pause it.
 * The button chosen for each state travels as an intent extra, using keys from
 * NotificationConstants.
 */
package com.elravo.adn.huichuan.download.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

import app.core.RequestConfig;
import app.download.segment.SegmentManager;
import app.download.task.DownloadState;
import app.download.task.DownloadTask;
import app.download.task.DownloadWorker;
import app.download.util.TaskExecutor;
import com.elravo.adn.huichuan.utils.ApkUtils;
import com.elravo.adn.huichuan.utils.SizeFormatter;
import com.elravo.sdk.util.ResourceUtils;

import java.io.File;
import java.util.HashMap;

import static com.elravo.adn.huichuan.download.notification.NotificationConstants.*;

/**
 * 下载消息通知控制类
 */
public class DownloadNotificationManager implements DownloadTask.TaskListener {

    private Context context;
    private static final String CHANNEL_ID = "";
    private NotificationMessageReceiver receiver;


    /**
     * Added to the clock to form PendingIntent request codes and bumped after each one, so the two
     * intents of one notification get different codes.
     */
    private int requestCounter = 0;

    /**
     * Each instance registers its own receiver. Every download started through DownloadFacade
     * therefore adds another receiver for the same action, and each receiver only finds task ids
     * in its own map.
     */
    public DownloadNotificationManager(Context context) {
        this.context = context;
        receiver = new NotificationMessageReceiver();

        IntentFilter intentFilter = new IntentFilter(ACTION_BROADCAST);
        // From API 33 the not-exported flag stops broadcasts from other apps from reaching the
        // receiver. The intents built below also target this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.getApplicationContext().registerReceiver(receiver, intentFilter);
        }
    }


    /**
     * Filled only by onDownloadTaskStarted. A task whose start event this instance never received
     * cannot be controlled from the notification.
     */
    private SparseArray<DownloadTask> tasks = new SparseArray<>();


    /**
     * Builds a fresh notification on each call instead of keeping one. Posting under task.taskId
     * replaces the previous notification for that task. The zero vibration pattern and null sound
     * keep frequent speed updates quiet.
     */
    private void updateNotification(DownloadTask task) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0L})
                .setSound(null);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0中，必须创建NotificationChannel，否则通知无法显示
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0L});
            channel.setSound(null, null);
            // Runs on every rebuild, with the same channel id and settings each time.
            manager.createNotificationChannel(channel);

            builder.setChannelId(CHANNEL_ID);
        }

        final String fileName = task.request.fileName;
        DownloadNotificationView downloadNotificationView = new DownloadNotificationView(context, context.getPackageName());
        setIconSize(context, downloadNotificationView);
        downloadNotificationView.setServiceIconResource(ResourceUtils.getDrawableId(context, "adn_icon_apk"));
        downloadNotificationView.setTitle(fileName);

        // Progress is set for every state before the state-specific texts below.
        updateProgress(task, downloadNotificationView);


        builder.setContent(downloadNotificationView);
        final Intent contentIntent = new Intent();
        contentIntent.setAction(NotificationConstants.ACTION_BROADCAST);
        contentIntent.setPackage(context.getPackageName());

        // Both intents share action and package and differ only in extras. attachPendingIntents
        // gives them distinct request codes.
        final Intent controlIntent = new Intent();
        controlIntent.setAction(NotificationConstants.ACTION_BROADCAST);
        controlIntent.setPackage(context.getPackageName());

        // Paused states show paused progress and a toggle that resumes. Success hides the bar and
        // button and tags the control as install. Failure resets the bar, hides the button and
        // tags it retry. Any other state shows speed, remaining time and a pause button. Only the
        // non-default branches tag the content intent with a notification type.
        switch (task.state) {
            case TO_PAUSE:
            case PAUSE:
                downloadNotificationView.setInfo(NotificationConstants.getText(context, NotificationTextKey.Pause));
                downloadNotificationView.setSpeed("");

                downloadNotificationView.showPausedProgress();
                downloadNotificationView.setControlBackground(false);
                controlIntent.putExtra(KEY_CONTROL_BUTTON, BUTTON_CONTROL_TOGGLE);
                controlIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_DOWNLOADING);
                contentIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_DOWNLOADING);
                break;
            case SUCCESS:
                downloadNotificationView.setInfo(NotificationConstants.getText(context, NotificationTextKey.Success));
                downloadNotificationView.setSpeed("");

                downloadNotificationView.hideIntlProgress();
                downloadNotificationView.setControlVisible(false);
                controlIntent.putExtra(KEY_CONTROL_BUTTON, BUTTON_CONTROL_SUCCESS);
                controlIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_SUCCESS);
                contentIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_SUCCESS);
                break;

            case FAILED:
                downloadNotificationView.resetProgress();
                downloadNotificationView.setInfo(NotificationConstants.getText(context, NotificationTextKey.Fail));
                downloadNotificationView.setSpeed("");

                downloadNotificationView.setControlVisible(false);
                controlIntent.putExtra(KEY_CONTROL_BUTTON, BUTTON_CONTROL_RETRY);
                controlIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_FAILED);
                contentIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_FAILED);
                break;
            default:
                downloadNotificationView.setSpeed(buildSizeText(task));
                downloadNotificationView.setControlBackground(true);
                downloadNotificationView.setControlVisible(true);
                downloadNotificationView.setInfo(buildRemainingTimeText(task));
                controlIntent.putExtra(KEY_CONTROL_BUTTON, BUTTON_CONTROL_PAUSE);
                controlIntent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_DOWNLOADING);
                break;
        }
        // Built before the pending intents are attached. The content intent is set on the built
        // Notification, while the control intent goes into the custom view.
        notification = builder.build();
        attachPendingIntents(context, contentIntent, controlIntent, downloadNotificationView, notification, task.taskId);
        manager.notify(task.taskId, notification);
    }

    /**
     * Picks text by the data available. With a positive speed and a known length, it estimates the
     * time left and picks a unit by range. Without these but with bytes written, it shows sizes.
     * Otherwise it shows the generic downloading text.
     */
    private String buildRemainingTimeText(DownloadTask task) {
        SegmentManager sm = task.segmentManager;
        long contentLength = sm.contentLength;
        long wroteLength = sm.wroteLength;
        int speed = task.speedCalculator.getCurrentSpeed();
        String msg;
        if (speed > 0 && contentLength > 0) {
            // Example: 5,000,000 total, 2,000,000 written and speed 25,000 give 120, which falls
            // in the minute range and becomes 120 / 60 = 2.
            long time = (contentLength - wroteLength) / speed;
            if (time < 60) {
                msg = NotificationConstants.getText(context, NotificationTextKey.SecondLeft);
                if (msg != null) {
                    msg = msg.replace("", String.valueOf(time));
                }
            } else if (time < 3600) {
                msg = NotificationConstants.getText(context, NotificationTextKey.MinuteLeft);
                if (msg != null) {
                    msg = msg.replace("", "" + time / 60);
                }
            } else if (time < 86400) {
                msg = NotificationConstants.getText(context, NotificationTextKey.HourLeft);
                if (msg != null) {
                    msg = msg.replace("", "" + time / 3600);
                }
            } else if (time < 3 * 86400) {
                msg = NotificationConstants.getText(context, NotificationTextKey.DayLeft);
                if (msg != null) {
                    msg = msg.replace("", "" + time / 86400);
                }
            } else {
                // Three days or more uses the MoreDayLeft text, still counted in whole days:
                // 300,000 gives 3.
                msg = NotificationConstants.getText(context, NotificationTextKey.MoreDayLeft);
                if (msg != null) {
                    msg = msg.replace("", "" + time / (60 * 60 * 24));
                }
            }
        } else if (wroteLength > 0) {
            String sizeText = "".replace("", SizeFormatter.formatSize(wroteLength));

            // The total is formatted only when known; otherwise the default file-size text from
            // resources is used.
            if (contentLength > 0) {
                msg = sizeText.replace("", SizeFormatter.formatSize(contentLength));
            } else {
                String filesizeDefault = NotificationConstants.getText(context, NotificationTextKey.MsgFilesizeDefault);
                msg = sizeText.replace("", filesizeDefault);
            }
        } else {
            msg = NotificationConstants.getText(context, NotificationTextKey.Downloading);
        }
        return msg;
    }

    /**
     * Empty when the current speed is zero or negative; otherwise the speed is formatted by
     * SizeFormatter.
     */
    private static String buildSizeText(DownloadTask task) {
        int speed = task.speedCalculator.getCurrentSpeed();
        if (speed > 0) {
            return SizeFormatter.formatSize(task.speedCalculator.getCurrentSpeed()) + "";
        }
        return "";
    }

    @Override
    public void onDownloadTaskStarted(DownloadTask task) {
        // Only records the task for notification-tap lookups. Nothing is shown until a later
        // pause, resume, speed, failure or success event.
        tasks.put(task.taskId, task);
    }

    @Override
    public void onDownloadTaskPause(DownloadTask task) {
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskResume(DownloadTask task) {
        updateNotification(task);
    }

    /**
     * Retries leave the current notification unchanged.
     */
    @Override
    public void onDownloadTaskRetry(DownloadTask task, int interval) {

    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int delay) {
        return false;
    }

    /**
     * 下载失败
     *
     * @param task
     */
    @Override
    public void onDownloadTaskFailed(DownloadTask task) {
        updateNotification(task);
    }

    /**
     * 下载成功
     *
     * @param task
     */
    @Override
    public void onDownloadTaskSuccess(DownloadTask task) {
        updateNotification(task);
    }


    @Override
    public void onTargetFileExist(RequestConfig config) {

    }

    /**
     * 下载速度变化
     *
     * @param task
     * @param speed
     */
    @Override
    public void onDownloadTaskSpeedChanged(DownloadTask task, int speed) {

        // Speed changes are what refresh live progress, speed and remaining time while the task
        // runs.
        updateNotification(task);
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(DownloadTask task, int type) {

    }

    @Override
    public void onDownloadTaskRedirect(DownloadTask task, String url) {

    }

    @Override
    public void onDownloadTaskResponse(DownloadTask task, boolean success, int code, HashMap<String, String> headers) {

    }


    /**
     * An inner class, so it can reach this manager's task map through handleNotificationAction.
     * Intents with any other action are ignored.
     */
    public class NotificationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_BROADCAST.equals(action)) {
                    handleNotificationAction(intent);
                }
            }
        }
    }


    private void attachPendingIntents(Context context, Intent contentIntent, Intent controlIntent, DownloadNotificationView notificationView, Notification notification, int taskId) {
        // Any Throwable is swallowed. The notification is still posted, but without tap handling.
        // The task id goes into both intents. The content intent always carries
        // BUTTON_CONTROL_OPEN, while the control intent keeps the button updateNotification chose.
        try {
            //contentIntent
            contentIntent.putExtra(KEY_TASK_ID, taskId);
            contentIntent.putExtra(KEY_CONTROL_BUTTON, BUTTON_CONTROL_OPEN);
            contentIntent.putExtra(KEY_UC_INTENT_ID, UC_INTENT_ID_VALUE);
            contentIntent.setPackage(this.context.getPackageName());

            // Intents that differ only in extras match as the same PendingIntent. With a shared
            // request code, FLAG_UPDATE_CURRENT would make one overwrite the other. FLAG_IMMUTABLE
            // stops whoever fires it from changing the intent.
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() + requestCounter, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            requestCounter++;
            notification.contentIntent = contentPendingIntent;

            //controlIntent
            controlIntent.putExtra(KEY_TASK_ID, taskId);
            controlIntent.putExtra(KEY_UC_INTENT_ID, UC_INTENT_ID_VALUE);
            controlIntent.setPackage(this.context.getPackageName());

            PendingIntent controlPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() + requestCounter, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            requestCounter++;
            notificationView.setControlClickIntent(controlPendingIntent);
        } catch (Throwable th) {
        }
    }

    /**
     * Caps the icon at a quarter of densityDpi on both sides; for example, 480 gives 120. A null
     * context leaves the view's defaults.
     */
    private static void setIconSize(Context context, DownloadNotificationView notificationView) {
        if (context == null) {
            return;
        }
        final int iconWidth = (int) (context.getResources().getDisplayMetrics().densityDpi / 4f);
        notificationView.setServiceIconMaxWidth(iconWidth);
        notificationView.setServiceIconMaxHeight(iconWidth);
    }


    private void handleNotificationAction(Intent intent) {
        if (intent == null) {
            return;
        }
        // Missing extras read as -1, and a button of -1 takes the default branch.
        int taskId = intent.getIntExtra(KEY_TASK_ID, -1);
        int controlButton = intent.getIntExtra(KEY_CONTROL_BUTTON, -1);
        switch (controlButton) {
            case BUTTON_CONTROL_OPEN:
            case BUTTON_CONTROL_SUCCESS:
                DownloadTask task = tasks.get(taskId);
                if (task != null) {
                    String localPath = task.request.path + File.separator + task.request.fileName;
                    // Strips ".tmp" from the stored name to reach the renamed APK, for example
                    // "<dir>/ab12.apk.tmp" to "<dir>/ab12.apk". The install result is ignored.
                    ApkUtils.installApk(context, localPath.substring(0, localPath.length() - 4));
                }
                break;
            case BUTTON_CONTROL_TOGGLE:
                final DownloadTask downloadTask = tasks.get(taskId);
                if (downloadTask != null) {
                    //如果任务已经完成则去安装
                    if (downloadTask.state == DownloadState.SUCCESS) {
                        String localPath = downloadTask.request.path + File.separator + downloadTask.request.fileName;
                        ApkUtils.installApk(context, localPath.substring(0, localPath.length() - 4));
                    } else {
                        //没有完成则继续下载
                        downloadTask.start();
                    }
                }


                break;
            case BUTTON_CONTROL_RETRY:
                DownloadTask retryTask = tasks.get(taskId);
                if (retryTask != null) {
                    retryTask.start();
                }
                break;
            case BUTTON_CONTROL_PAUSE:
                DownloadTask pauseTask = tasks.get(taskId);
                if (pauseTask != null) {

                    // Refuses when the state table disallows TO_PAUSE. Otherwise it cancels any
                    // scheduled retry and clears the speed calculator. It then pauses at once when
                    // no segments are active, or marks TO_PAUSE and stops the workers.
                    pauseTask.logTask("pause", null);
                    if (!DownloadState.canTransition(pauseTask.state, DownloadState.TO_PAUSE)) {
                        pauseTask.logTask("pause", "state invalid:" + pauseTask.state);
                        return;
                    }
                    if (pauseTask.retryRunnable != null) {
                        TaskExecutor.getInstance().removeCallbacks(pauseTask.retryRunnable);
                    }
                    pauseTask.speedCalculator.reset();
                    if (pauseTask.activeSegmentCount == 0) {
                        pauseTask.logTask("pause", "no act seg, pause now");
                        pauseTask.switchToPause();
                        return;
                    } else {
                        pauseTask.transferToState(DownloadState.TO_PAUSE);
                        pauseTask.logTask("pause", "TO_PAUSE worker count:" + pauseTask.workers.size());
                        pauseTask.stopWorkers();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends per-mille progress to the view: percentage is the raw value and newPercentage the same
     * value floored at 6. With an unknown length, both are -1. Example: 3,000 of 1,000,000 bytes
     * gives 3 and 6, while 500,000 gives 500 and 500.
     */
    private static void updateProgress(DownloadTask task, DownloadNotificationView view) {
        SegmentManager sm = task.segmentManager;
        long contentLength = sm.contentLength;
        int percentage = -1;
        // 进度以千分比计，最小显示6
        int newPercentage = 6;

        if (contentLength > 0) {
            percentage = (int) (sm.wroteLength * 1000 / contentLength);
            newPercentage = (int) (sm.wroteLength * 1000 / contentLength);
            if (newPercentage < 6) {
                newPercentage = 6;
            }
        } else {
            newPercentage = -1;
        }
        view.updateProgress(contentLength, percentage, newPercentage);
    }

}
