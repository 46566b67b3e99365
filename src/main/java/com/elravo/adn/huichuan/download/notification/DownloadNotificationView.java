/*
 * Drives a download-progress notification through RemoteViews. Every setter looks up its view id
 * by resource name when it is called and records an action that runs when the views are applied.
 * Title, info and speed text take their colors, and the title its size, from the shared
 * NotificationTextStyle, so they match the system notification text. Progress uses three bars: a
 * plain one, a running one and a paused one. updateProgress shows the running bar and also writes
 * the paused bar, so showPausedProgress can later swap to the paused bar with the same values.
 */
package com.elravo.adn.huichuan.download.notification;

import static com.elravo.sdk.util.ResourceUtils.getDrawableId;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elravo.sdk.util.ResourceUtils;

public final class DownloadNotificationView extends RemoteViews {

    /**
     * Used by every later setter to resolve ids by name. It is also passed to
     * NotificationTextStyle.getInstance, whose singleton keeps only the first context it receives.
     */
    private Context context;

    public DownloadNotificationView(Context context, String packageName) {
        // The layout id is resolved by name through the given context, so packageName should name the
        // package that owns that layout.
        super(packageName, ResourceUtils.getLayoutId(context, "adn_download_service_notification_bar"));
        this.context = context;
    }

    public void setServiceIconResource(int resId) {
        setImageViewResource(getViewId(context, "download_service_iv"), resId);
    }

    public void setTypeIconResource(int resId) {
        setImageViewResource(getViewId(context, "download_type_icon"), resId);
    }

    /**
     * By name; RemoteViews' own getViewId() would hide ResourceUtils.getViewId here.
     */
    private static int getViewId(Context context, String name) {
        return ResourceUtils.getViewId(context, name);
    }

    private void setTypeIconVisible(boolean visible) {
        // GONE removes the icon from the layout, so neighbouring views take its space; INVISIBLE
        // would keep the space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(getViewId(context, "download_type_icon"), visibility);
    }

    public void setServiceIconMaxWidth(int maxWidth) {
        // setMaxWidth is invoked by name on the ImageView when the views are applied, and the
        // value is in pixels.
        setInt(getViewId(context, "download_service_iv"), "setMaxWidth", maxWidth);
    }

    public void setServiceIconMaxHeight(int maxHeight) {
        setInt(getViewId(context, "download_service_iv"), "setMaxHeight", maxHeight);
    }

    public void setTitle(String title) {
        setTextViewText(getViewId(context, "download_service_title"), title);
        // The color is the default color of the system notification title, or black when the style
        // could not read it.
        setTextColor(getViewId(context, "download_service_title"), NotificationTextStyle.getInstance(context).getTitleColor());
        // titleSize is the system title size in pixels divided by scaledDensity, and
        // TextView.setTextSize(float) reads it as sp. For example, a 48px title at scaledDensity 3
        // gives 16.
        setFloat(getViewId(context, "download_service_title"), "setTextSize", NotificationTextStyle.getInstance(context).titleSize);
    }

    public void setInfo(String info) {
        setTextViewText(getViewId(context, "download_service_info"), info);
        // Only the color is set here, so the info text keeps the size given in the layout.
        setTextColor(getViewId(context, "download_service_info"), NotificationTextStyle.getInstance(context).getTextColor());
    }

    public void setSpeed(String speed) {
        setTextViewText(getViewId(context, "download_service_speed"), speed);
        setTextColor(getViewId(context, "download_service_speed"), NotificationTextStyle.getInstance(context).getTextColor());
    }

    public void setControlBackground(boolean isPaused) {
        // The background drawable is chosen by name, so both drawables must exist in the resources
        // of the context.
        if (isPaused) {
            setInt(getViewId(context, "download_control_btn"), "setBackgroundResource",
                    getDrawableId(context, "adn_download_control_btn_paused_bg"));
        } else {
            setInt(getViewId(context, "download_control_btn"), "setBackgroundResource",
                    getDrawableId(context, "adn_download_control_btn_downloading_bg"));
        }
    }

    public void resetProgress() {
        // A max of 1000 makes progress values thousandths, so 250 shows a quarter. The running bar
        // is left indeterminate, so it animates until updateProgress gives it a value.
        setProgressBar(getViewId(context, "download_service_pb"), 1000, 0, false);
        setProgressBar(getViewId(context, "download_service_pb_running_for_intl"), 1000, 0, true);
    }

    public void hideIntlProgress() {
        setViewVisibility(getViewId(context, "download_service_pb_running_for_intl"), View.GONE);
    }

    public void setControlVisible(boolean visible) {
        if (visible) {
            setViewVisibility(getViewId(context, "download_control_btn"), View.VISIBLE);
        } else {
            setViewVisibility(getViewId(context, "download_control_btn"), View.GONE);
        }
    }

    public void setControlClickIntent(PendingIntent pendingIntent) {
        // The pending intent is fired when the control button is tapped; it does nothing while
        // setControlVisible(false) hides the button.
        setOnClickPendingIntent(getViewId(context, "download_control_btn"), pendingIntent);
    }

    /**
     * progress and secondaryProgress use the same 0 to 1000 scale as the bars. For example, 500
     * and 750 fill half and three quarters.
     */
    public void updateProgress(long totalSize, int progress, int secondaryProgress) {
        // The plain bar is hidden on every update and only the running bar is shown, even when the
        // total size is unknown.
        setViewVisibility(getViewId(context, "download_service_pb"), View.GONE);
        setViewVisibility(getViewId(context, "download_service_pb_running_for_intl"), View.VISIBLE);
        setViewVisibility(getViewId(context, "download_service_pb_paused_for_intl"), View.GONE);
        if (totalSize > 0) {
            setProgressBar(getViewId(context, "download_service_pb_running_for_intl"), 1000, progress, false);
            setInt(getViewId(context, "download_service_pb_running_for_intl"), "setSecondaryProgress", secondaryProgress);
            // The paused bar gets the same values as the running bar, so showPausedProgress shows
            // the last position without another update.
            setProgressBar(getViewId(context, "download_service_pb_paused_for_intl"), 1000, progress, false);
            setInt(getViewId(context, "download_service_pb_paused_for_intl"), "setSecondaryProgress", secondaryProgress);
        } else {
            // Unknown total size: show indeterminate progress
            setProgressBar(getViewId(context, "download_service_pb"), 1000, -1, true);
            setProgressBar(getViewId(context, "download_service_pb_running_for_intl"), 1000, -1, true);
            setProgressBar(getViewId(context, "download_service_pb_paused_for_intl"), 1000, -1, true);
        }
    }

    /**
     * This changes visibility only and relies on the values from the last updateProgress. It
     * leaves the plain bar as it was.
     */
    public void showPausedProgress() {
        setViewVisibility(getViewId(context, "download_service_pb_running_for_intl"), View.GONE);
        setViewVisibility(getViewId(context, "download_service_pb_paused_for_intl"), View.VISIBLE);

    }

    private static boolean isIntlEnabled() {
        return false;
    }

    private static Notification createEmptyNotification() {
        return null;
    }


}
