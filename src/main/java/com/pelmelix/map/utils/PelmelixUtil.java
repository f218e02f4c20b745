/*
 * Static helpers for the map screens: screen size in dp, distance between coordinates, rounding
 * and text formatting of numbers, the lon,lat point string, showing and hiding the soft keyboard,
 * and random ids. The methods keep no state and can be called in any order.
 */
package com.pelmelix.map.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelmelix.map.LatLon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * 地图组件工具类
 */
public class PelmelixUtil {

    /**
     * 屏幕宽度(dp)
     */
    public static int getPhoneWidthDP(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);
        // Pixels divided by density, truncated; a 1080 px wide screen at density 3.0 gives 360.
        return (int) (dm.widthPixels / dm.density);
    }

    /**
     * 屏幕高度(dp)
     */
    public static int getPhoneHeightDP(Activity activity) {
        DisplayMetrics dm = getDisplayMetrics(activity);
        return (int) (dm.heightPixels / dm.density);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 两点间距离(米)
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        return LatLon.distance(lat1, lon1, lat2, lon2);
    }

    /**
     * 保留两位小数(四舍五入)
     */
    public static double formatDouble(double d) {
        // BigDecimal.valueOf throws on NaN and infinity, so those are returned unchanged.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return d;
        }
        // valueOf goes through the decimal string of the double, so 2.345 becomes 2.35 rather than
        // the 2.34 that the exact binary value would round to.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 起点和终点 "bLon,bLat;eLon,eLat"
     */
    public static String getBeginEndPosition(double bLon, double bLat, double eLon, double eLat) {
        return bLon + "," + bLat + ";" + eLon + "," + eLat;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token, so the keyboard
            // can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示软键盘，view 获取焦点后在其显示时弹出
     */
    public static void showKeyboard(Context context, final View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        // Posting runs the request on a later pass of the UI message queue, after the focus
        // request; findFocus picks the focused child when view is a container.
        view.post(new Runnable() {
            @Override
            public void run() {
                View focus = view.findFocus();
                imm.showSoftInput(focus != null ? focus : view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 转向距离：1000米以内 "N米"，否则 "N.N公里"
     */
    public static String formatDoubleForTurnDis(double distance) {
        if (distance < 1000) {
            // Rounding can reach the threshold: 999.6 gives "1000米".
            return Math.round(distance) + "米";
        }
        // 1250 becomes 1.25, rounded half up to 1.3, giving "1.3公里"; toPlainString keeps large
        // values out of exponent notation.
        return BigDecimal.valueOf(distance / 1000).setScale(1, RoundingMode.HALF_UP).toPlainString() + "公里";
    }

    /**
     * 秒转为 "N小时N分钟" 或 "N分钟"
     */
    public static String getDate(int seconds) {
        // 3725 seconds gives 1 hour and 2 minutes, "1小时2分钟"; leftover seconds are dropped, so 59
        // gives "0分钟".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分钟";
        }
        return minute + "分钟";
    }
}
