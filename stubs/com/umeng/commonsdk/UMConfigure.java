// Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng SDK (closed SDK served by no package
// registry): a small working replacement that keeps the configured appkey for PushAgent.
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appkey;
    private static boolean logEnabled;

    public static void preInit(Context context, String appkey, String channel) {
        init(context, appkey, channel, DEVICE_TYPE_PHONE, null);
    }

    /** An empty appkey is refused (logged), as the SDK does. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "appkey is empty, init ignored");
            return;
        }
        UMConfigure.appkey = appkey;
        if (logEnabled) {
            Log.i(TAG, "init appkey:" + appkey + ", channel:" + channel + ", deviceType:" + deviceType);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebugLog() {
        return logEnabled;
    }

    /** The configured appkey, or null before init/preInit. */
    public static String getAppkey() {
        return appkey;
    }
}
