/*
 * Returns the ANDROID_ID secure setting as the device identifier string.
 */
package com.pelmelix.statistics.library.utils;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
