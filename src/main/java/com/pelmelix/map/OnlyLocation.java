/*
 * Wraps one shared AMap location client that delivers a single high-accuracy fix each time it is
 * started. getInstance builds the client on first use, setOnlyLocationCallBack stores the receiver
 * and starts locating, and the listener passes each error-free fix to that receiver as a
 * latitude-longitude pair plus speed. stop halts the client and clears the shared instance, so the
 * next getInstance creates a fresh client from the context given then.
 */
package com.pelmelix.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmelix.map.utils.PelmelixUtil;

public class OnlyLocation {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads; stop sets it back to null.
     */
    private static volatile OnlyLocation instance = null;
    /**
     * Read by the listener on every result, so replacing it sends later fixes to the new receiver.
     */
    private OnlyLocationCallBack onlyLocationCallBack;



    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;

    //声明定位回调监听器

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Only results with error code 0 are forwarded; null or failed results are dropped
                // without notice.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    // Multiplies the reported speed by 3.6, e.g. 5 becomes 18, before formatDouble
                    // is applied.
                    double speed = amapLocation.getSpeed() * 3.6;
                    ALogUtils.e("LocationListener", "onLocationChanged--onlyLocationCallBack != null:" + (onlyLocationCallBack != null));
                    // The array holds latitude first, then longitude.
                    if (onlyLocationCallBack != null)
                        onlyLocationCallBack.location(new double[]{latitude, longitude}, PelmelixUtil.formatDouble(speed));


                }
            }

        }
    };
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    /*
    * 获取单例
    */
    public static OnlyLocation getInstance(Context activity) {
        // The context is used only when no instance exists yet; later calls ignore it.
        if (instance == null) {
            synchronized (OnlyLocation.class) {
                if (instance == null) {
                    instance = new OnlyLocation(activity);
                }
            }
        }
        return instance;
    }

    /**
     * @param activity 实例化
     */
    private OnlyLocation(Context activity) {
        initAMapLocationUtil(activity);
    }

    /**
     * 退出定位
     */
    public void stop()

    {
        mLocationClient.stopLocation();
        // After this, getInstance builds a new client, while anyone still holding this object
        // keeps a stopped client.
        instance = null;

    }

    /**
     * 初始化定位信息
     */
    private void initAMapLocationUtil(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);


        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔，单位毫秒
        mLocationOption.setInterval(1000);
        //设置仅定位一次
        mLocationOption.setOnceLocation(true);
        // 设置是否返回最近3秒内精度最高的一次定位结果。
        mLocationOption.setOnceLocationLatest(true);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(10000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    public interface OnlyLocationCallBack {
        void location(double[] lonOrLat, double speed);
    }

    /**
     * This is the only place that starts locating, so no fix arrives until it is called; with
     * one-shot mode set, each call asks for one more fix.
     */
    public void setOnlyLocationCallBack(OnlyLocationCallBack onlyLocationCallBack) {
        this.onlyLocationCallBack = onlyLocationCallBack;
        mLocationClient.startLocation();
    }

}
