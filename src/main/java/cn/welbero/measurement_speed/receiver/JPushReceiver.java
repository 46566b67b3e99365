/*
 * Receives push-service callbacks and, when a notification is tapped, opens HomeMenuActivity.
 * Every other callback only delegates to the base receiver.
 */
package cn.welbero.measurement_speed.receiver;

import android.content.Context;
import android.content.Intent;

import cn.welbero.measurement_speed.HomeMenuActivity;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 处理极光推送的Receiver
 */
public class JPushReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // The base handling runs before the activity launch.
        super.onNotifyMessageOpened(context, notificationMessage);
        // A receiver's Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to work from it. Nothing from the tapped notification is put into the
        // intent.
        Intent intent = new Intent(context, HomeMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
    }
}
