// Stand-in for com.umeng.message.UmengMessageHandler of the Umeng push SDK (closed SDK served by no
// package registry): a small working replacement. handleMessage dispatches on the message's
// display_type; a notification message is posted through Android's NotificationManager.
package com.umeng.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.List;

public class UmengMessageHandler {

    private static final String TAG = "UmengMessageHandler";
    private static final String CHANNEL_ID = "upush_default";

    public void handleMessage(Context context, UMessage msg) {
        String displayType = msg.getRaw().optString("display_type");
        if ("notification".equals(displayType)) {
            dealWithNotificationMessage(context, msg);
        } else if ("custom".equals(displayType)) {
            dealWithCustomMessage(context, msg);
        } else {
            Log.w(TAG, "unknown display_type: " + displayType);
        }
    }

    /**
     * Unlike the Umeng SDK, whose handler lets an app override getNotification(context, msg) to
     * build its own notification, this stub has no such hook: the notification is the one built
     * below, from the app icon, title and text.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        PushAgent agent = PushAgent.getInstance(context);
        if (!agent.isNotificationOnForeground() && isForeground(context)) {
            Log.i(TAG, "app in foreground, notification not shown: " + msg.title);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(getNotificationDefaults(context, msg));
        manager.notify(agent.nextNotificationId(manager), builder.build());
    }

    /** Custom (pass-through) messages are the app's to handle; by default they are only logged. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i(TAG, "custom message: " + msg.getRaw());
    }

    /** Sound, vibration and lights; the sound as PushAgent.setNotificationPlaySound says. */
    public int getNotificationDefaults(Context context, UMessage msg) {
        int playSound = PushAgent.getInstance(context).getNotificationPlaySound();
        boolean sound = playSound == PushAgent.PLAY_SDK_ENABLE || playSound == PushAgent.PLAY_SERVER
                && msg.getRaw().optJSONObject("body").optBoolean("play_sound", true);
        return sound ? Notification.DEFAULT_ALL : Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND;
    }

    private static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
