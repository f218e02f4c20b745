/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel.
 */
package com.pelmelix.map.utils;

import android.content.Context;

public class Utils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
