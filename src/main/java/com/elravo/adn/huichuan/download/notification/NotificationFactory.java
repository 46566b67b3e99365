/*
 * Builds a bare system notification with only a title and text, using build() from Jelly Bean on
 * and getNotification() on older releases.
 */
package com.elravo.adn.huichuan.download.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public final class NotificationFactory {
    private static Notification buildNotification(Context context, String title, String content) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }
}
