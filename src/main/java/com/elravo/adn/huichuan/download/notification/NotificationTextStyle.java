/*
 * Learns the text colors and sizes of the platform's default notification. It builds one with two
 * marker strings, inflates its content view into a throwaway layout, and searches the view tree
 * for the TextViews that show those markers. One instance is shared through getInstance and is
 * filled in its constructor. Any failure there leaves the defaults: black text and sizes of 14 and
 * 16. DownloadNotificationView reads the title color, text color and titleSize from it.
 */
package com.elravo.adn.huichuan.download.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

public final class NotificationTextStyle {

    private static NotificationTextStyle instance = null;

    /**
     * Both markers must start with "SearchFor", because extractTextAttrs only looks at texts with
     * that prefix.
     */
    private final static String searchTitleMarker = "SearchForTitle";
    private final static String searchTextMarker = "SearchForText";
    private final String attrsTag = "NotificationTextViewAttrs";

    private Context context;
    private ColorStateList textColor = null;
    private ColorStateList titleColor = null;
    /**
     * These are sizes in sp. They are replaced with pixel size divided by scaledDensity once the
     * marker views are found.
     */
    private float textSize = 14;
    public float titleSize = 16;

    /**
     * The instance is created lazily. Later calls ignore their context and return the instance
     * built with the first one.
     */
    public static NotificationTextStyle getInstance(Context context) {
        if(instance == null) {
            instance = new NotificationTextStyle(context);
        }

        return instance;
    }

    private NotificationTextStyle(Context context) {
        this.context = context;
        try {
            // Inflate a system notification with marker texts to read its text colors and sizes
            LinearLayout layout = new LinearLayout(this.context);
            Notification.Builder builder = new Notification.Builder(this.context);
            builder.setContentTitle(searchTitleMarker);
            builder.setContentText(searchTextMarker);
            Notification notification;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            RemoteViews views = notification.contentView;
            // apply inflates the notification layout, with the layout as its parent, and returns
            // the inflated root. The cast needs that root to be a ViewGroup, otherwise the
            // exception is swallowed below.
            ViewGroup root = (ViewGroup) views.apply(this.context, layout);
            extractTextAttrs(root);
            layout.removeAllViews();
        } catch (Exception e) {

        }
    }

    private float getTextSize() {
        return this.textSize;
    }

    private float getTitleSize() {
        return this.titleSize;
    }

    private boolean isDarkTheme() {
        // This masks out alpha and is true when the RGB value of the title color is above half of
        // 0xFFFFFF. Black gives 0 and false. Gray 0x808080 doubles to 0x1010100, which gives true.
        return (getTitleColor() & 0xFFFFFF) * 2 > 0xFFFFFF;
    }

    /**
     * Repeats the constructor's probe only while textColor is unset. Unlike the constructor, it
     * lets exceptions reach its caller.
     */
    private void loadTextAttrs() {
        if (textColor != null)
            return;
        LinearLayout layout = new LinearLayout(context);
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setContentTitle(searchTitleMarker);
        builder.setContentText(searchTextMarker);
        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        RemoteViews views = notification.contentView;
        ViewGroup root = (ViewGroup) views.apply(context, layout);
        extractTextAttrs(root);
        layout.removeAllViews();
    }

    public int getTitleColor() {
        if (titleColor != null)
            return titleColor.getDefaultColor();
        return Color.BLACK;
    }

    public int getTextColor() {
        if (textColor != null)
            return textColor.getDefaultColor();
        return Color.BLACK;
    }

    /**
     * Searches the tree depth-first. A TextView whose text equals the text marker gives the text
     * attributes, and any other text starting with "SearchFor" gives the title attributes. The
     * search returns true as soon as both colors are known, so no outer loop keeps scanning. For
     * example, a 42px text at scaledDensity 3.0 stores a size of 14.
     */
    private boolean extractTextAttrs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if ((group.getChildAt(i) instanceof TextView)) {
                TextView textView = (TextView) group.getChildAt(i);
                String text = textView.getText().toString();
                if (text.startsWith("SearchFor")) {
                    if (TextUtils.equals(searchTextMarker, text)) {
                        textColor = textView.getTextColors();
                        textSize = textView.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;

                    } else {
                        titleColor = textView.getTextColors();
                        titleSize = textView.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
                    }
                    if ((titleColor != null) && (textColor != null))
                        return true;
                }
            } else if ((group.getChildAt(i) instanceof ViewGroup)) {
                // A true result from a nested group ends the search at every level above it.
                if (extractTextAttrs((ViewGroup) group.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }
}
