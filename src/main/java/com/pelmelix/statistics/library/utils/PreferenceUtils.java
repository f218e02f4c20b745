/*
 * Stores whether statistics collection is enabled, in a private preferences file.
 */
package com.pelmelix.statistics.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREF_NAME = "statistic_config";
    private static final String KEY_STATISTIC_ENABLE = "statistic_enable";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setStatisticEnable(Context context, boolean enable) {
        // apply updates the in-memory value at once and writes to disk in the background.
        getPreferences(context).edit().putBoolean(KEY_STATISTIC_ENABLE, enable).apply();
    }

    public static boolean isStatisticEnable(Context context) {
        // Defaults to false, so statistics stay off until they are enabled explicitly.
        return getPreferences(context).getBoolean(KEY_STATISTIC_ENABLE, false);
    }
}
