/*
 * Holds the broadcast action, intent extra keys, control-button codes and notification types that
 * DownloadNotificationManager writes into its intents and reads back in its receiver.
 * handleNotificationAction maps the codes to actions: OPEN and SUCCESS install, TOGGLE resumes or
 * installs, RETRY restarts and PAUSE pauses. These codes must stay distinct and differ from -1,
 * which is read for a missing extra. Text keys name string resources, which getText resolves at
 * run time through ResourceUtils.
 */
package com.elravo.adn.huichuan.download.notification;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elravo.sdk.util.ResourceUtils;

public final class NotificationConstants {


    /**
     * 广播，Action，跟Receiver一一对应
     */
    public static final String ACTION_BROADCAST = "com.ucmobile.download.notification.broadcast";

    /**
     * 下载任务的ID，用于判断action对应哪个任务
     */
    public static final String KEY_TASK_ID = "download_notification_task_key_id";
    /**
     * 暂停、成功、重试的按钮
     */
    public static final String KEY_CONTROL_BUTTON = "download_notification_controlbutton_key_id";
    /**
     * Put into both the content and control intents with UC_INTENT_ID_VALUE.
     * handleNotificationAction does not read it.
     */
    public static final String KEY_UC_INTENT_ID = "uc_intent_id";
    public static final int UC_INTENT_ID_VALUE = 1;


    /**
     * （暂停中）继续下载按钮
     */
    public static final int BUTTON_CONTROL_TOGGLE = 1033;
    /**
     * （下载成功）立即安装按钮
     */
    public static final int BUTTON_CONTROL_SUCCESS = 1032;
    /**
     * （下载失败）重试按钮
     */
    public static final int BUTTON_CONTROL_RETRY = 1002;
    /**
     * （下载中）暂停按钮
     */
    public static final int BUTTON_CONTROL_PAUSE = 1003;
    /**
     * （下载成功）立即安装按钮（点击通知区域可以安装）
     */
    public static final int BUTTON_CONTROL_OPEN = 1034;

    /**
     * 当前Notification的类型
     */
    public static final String KEY_NOTIFICATION_TYPE = "download_notification_type";
    /**
     * updateNotification writes these into its intents, but handleNotificationAction branches only
     * on the button code.
     */
    public static final int TYPE_DOWNLOADING = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAILED = 2;

    /**
     * Turns the key's resource name into an id through ResourceUtils, then reads that string from
     * the context's resources.
     */
    public static String getText(@NonNull Context context, @NonNull NotificationTextKey key) {
        return context.getResources().getString(ResourceUtils.getStringId(context, key.getResourceName()));
    }

    /**
     * Each constant carries the resource name that getText looks up.
     */
    public enum NotificationTextKey {
        Downloading("adn_downloading"),
        SecondLeft("adn_download_n_seconds_left"),
        MinuteLeft("adn_download_n_minutes_left"),
        HourLeft("adn_download_n_hours_left"),
        DayLeft("adn_download_n_days_left"),
        MoreDayLeft("adn_download_more_n_days_left"),
        Success("adn_download_success"),
        Fail("adn_download_fail"),
        Pause("adn_download_paused"),
        ConnectingTimes("adn_download_connecting_n_times"),
        FailWithRetryTimes("adn_download_fail_with_n_times_retry"),
        NoConnectTrying("adn_no_connecting_trying"),
        ResumeDownload("adn_resume_download"),
        MsgFilesizeDefault("adn_download_mgmt_dlg_msg_filesize_default"),
        StatusRetrying("adn_downloaded_status_retrying"),
        StatusWaitingProxy("adn_downloaded_status_waiting_proxy");

        public String resourceName;

        NotificationTextKey(String resourceName) {
            this.resourceName = resourceName;
        }

        /**
         * Private, yet getText can call it, because Java lets an enclosing class use the private
         * members of its nested types.
         */
        private String getResourceName() {
            return resourceName;
        }
    }
}
