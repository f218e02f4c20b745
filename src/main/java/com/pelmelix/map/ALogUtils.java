/*
 * Forwards each log level to android.util.Log only while ZJXLMapBuilder.logEnable is true. The
 * flag is read on every call, so changing it at runtime takes effect immediately.
 */
package com.pelmelix.map;

import android.util.Log;

public final class ALogUtils {

    public static void v(String tag, String msg) {
        if (ZJXLMapBuilder.logEnable) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ZJXLMapBuilder.logEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ZJXLMapBuilder.logEnable) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (ZJXLMapBuilder.logEnable) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ZJXLMapBuilder.logEnable) {
            Log.e(tag, msg);
        }
    }
}
