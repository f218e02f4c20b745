// Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (closed SDK served by no package
// registry): a small working replacement. register answers on the main looper like the SDK: a device
// token derived from the configured appkey and the device's ANDROID_ID, or a failure without an appkey.
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class PushAgent {

    private static final String TAG = "PushAgent";

    /** setNotificationPlaySound values: 0 as the message says, 1 always, 2 never. */
    static final int PLAY_SERVER = 0;
    static final int PLAY_SDK_ENABLE = 1;

    private static PushAgent instance;

    private Context context;
    private final LinkedList<Integer> shownNotifications = new LinkedList<>();
    private int lastNotificationId;
    private int notificationPlaySound = PLAY_SERVER;
    private int displayNotificationNumber;
    private boolean notificationOnForeground = true;
    private UmengMessageHandler messageHandler;

    private PushAgent() {
    }

    /** One agent per process; it keeps the latest application context it was given. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String appkey = UMConfigure.getAppkey();
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appkey)) {
                    callback.onFailure("-1", "appkey is not configured, call UMConfigure.init or preInit first");
                    return;
                }
                // Made up locally; the Umeng SDK gets the token from its push service, not as this
                // hash.
                String deviceToken = sha1Hex(appkey + "|" + androidId);
                if (UMConfigure.isDebugLog()) {
                    Log.i(TAG, "register success, deviceToken:" + deviceToken);
                }
                callback.onSuccess(deviceToken);
            }
        });
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setNotificationPlaySound(int playSound) {
        notificationPlaySound = playSound;
    }

    int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    /** At most this many push notifications stay shown, the oldest go first; 0 = no limit. */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNotificationOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    boolean isNotificationOnForeground() {
        return notificationOnForeground;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new UmengMessageHandler();
        }
        return messageHandler;
    }

    /** The id for a new notification; cancels the oldest ones beyond the display number. */
    int nextNotificationId(NotificationManager manager) {
        shownNotifications.addLast(++lastNotificationId);
        while (displayNotificationNumber > 0 && shownNotifications.size() > displayNotificationNumber) {
            manager.cancel(shownNotifications.removeFirst());
        }
        return lastNotificationId;
    }
}
