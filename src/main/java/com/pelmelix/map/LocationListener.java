/*
 * Runs one shared AMap location client that starts high-accuracy updates about every second as
 * soon as the singleton is created. Each successful fix is compared with the previous one. The fix
 * reaches the registered LocationCallBack only when the move exceeds a speed-dependent threshold,
 * along with the speed in km/h and a counter from 1 to 10. setLocationListener registers the
 * callback and resets that tracking state. stop() halts updates and drops the singleton, so a
 * later getInstance() builds a new client.
 */
package com.pelmelix.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmelix.map.utils.PelmelixUtil;

public class LocationListener {
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;


    private static volatile LocationListener instance;
    private LocationCallBack locationCallBack;
    /**
     * Reads ZJXLMapBuilder.context, so that context must be set before the first getInstance()
     * call.
     */
    private LocationListener() {
        initAMapLocationUtil(ZJXLMapBuilder.context);
    }
    /**
     * Double-checked locking on the volatile field creates only one instance even when several
     * threads call at once.
     */
    public static LocationListener getInstance() {
        if (instance == null) {
            synchronized (LocationListener.class) {//加锁
                if (instance == null) {
                    instance = new LocationListener();
                }
            }
        }
        return instance;
    }

    public void stop() {
        mLocationClient.stopLocation();
        // Clearing the singleton means the next getInstance() constructs and starts a fresh
        // client.
        instance = null;
    }

    /**
     * 初始化定位工具类
     */
    private void initAMapLocationUtil(Context context) {
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);

        // Starts updates immediately; fixes that arrive before a callback is registered only
        // update lastLat and lastLon.
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setHttpTimeOut(10*1000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }




    /**
     * Semicolon-separated pairs of numbers, split into segments whenever setLocationListener is
     * called.
     */
    private String coordinates="104.05434993775971,30.594093;104.05434993775971,30.593939995630233;104.05434993775971,30.593729889252703;104.05434993775971,30.593159919824302;104.05434993775971,30.593009976886435;104.05435999604374,30.592119818749723;104.05435999604374,30.59189984035268;104.05435999604374,30.5916999785237;104.05435999604374,30.59167986195564;104.05436986806325,30.591349987492336;104.05437992634728,30.590909844433735;104.05437992634728,30.590779831799413;104.05439985665083,30.590359991573393;104.05439985665083,30.589939965082852;104.05439985665083,30.58947989172071;104.05438998463131,30.588989829770995;104.05438998463131,30.58850982610531;104.05439985665083,30.58840998832308;104.05451999726564,30.58840998832308;104.05497988436326,30.58841986034259;104.05524996791594,30.58841986034259;104.05551986520409,30.58842991862662;104.0557199132976,30.58843997691065;104.05614999807216,30.588459907214194;104.05678981669523,30.588469965498224;104.05699992307275,30.588469965498224;104.05724989005736,30.588479837517735;104.05755983421713,30.588489895801764;104.05791988353252,30.588499954085798;104.05811993162602,30.588499954085798;104.05820989738874,30.588499954085798;104.0587999833852,30.58850982610531;104.05909986926093,30.58851988438934;104.05947984887987,30.588529942673368;104.05977992102012,30.588529942673368;104.06009992346391,30.58853981469288;104.06024986640178,30.588549872976913;104.06070993976391,30.588559931260942;104.06086994098581,30.588559931260942;104.06091985987693,30.588559931260942;104.06106351438342,30.58856428934178;104.06106351438342,30.58856428934178;104.06235987087399,30.588599978132546;104.0626098378586,30.588609850152057;104.06317999355153,30.588619908436087;104.06326995931424,30.588619908436087;104.06386991733022,30.58863983873963;104.06396994137697,30.58863983873963;104.06403997683614,30.58863983873963;104.06419997805804,30.58863983873963;104.06438996786751,30.58863983873963;104.0649198904243,30.58865995530769;104.06504990305864,30.588619908436087;104.065926,30.58875;104.0659,30.588976;104.065883,30.589198;104.065878,30.589401;104.065878,30.589605;104.065867,30.589859;104.065878,30.590029;104.065867,30.590228;104.065862,30.590454;104.065857,30.590685;104.065862,30.590902;104.065857,30.591091";
    int index=0;
    private double lastLat;
    private double lastLon;
    private String[] segments;
    /**
     * Counts delivered callbacks and wraps after 10, so receivers see 1, 2, ..., 10, 1, ....
     */
    private int time=0;
    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {

            if (location != null) {
                if (location.getErrorCode() == 0) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    // Android location speed is in metres per second, so multiplying by 3.6 gives
                    // km/h; for example, 5 m/s becomes 18 km/h.
                    double speed = location.getSpeed()*3.6;
                    // Measured against the previous successful fix, or against 0,0 right after
                    // setLocationListener resets the stored position.
                    double d = PelmelixUtil.getDistance(lat,lon,lastLat,lastLon);
                    // minimum movement (by speed) before the callback is notified
                    int dis=5;
                    // Slower movement needs less distance before a report: 25 km/h and above needs
                    // more than 5, over 10 and under 25 needs more than 3, and up to 10 needs more
                    // than 2. For example, at 12 km/h a distance of 4 is reported, while at 30
                    // km/h it is not.
                    if(speed<25&& speed >10){
                        dis=3;
                    }else if(speed<=10){
                        dis=2;
                    }
                    ALogUtils.e("LocationListener", "onLocationChanged--locationCallBack != null:"+(locationCallBack != null));
                    ALogUtils.e("LocationListener", "onLocationChanged--distance:"+d);
                    if(locationCallBack != null && d > dis){
                        time++;

                        ALogUtils.e("LocationListener", "onLocationChanged--before call locationCallBack.location");
                        locationCallBack.location(new double[]{lat,lon}, PelmelixUtil.formatDouble(speed), time);
                        // The reset happens after the callback, so the callback with time 10 is
                        // still delivered before the counter returns to 0.
                        if(time==10){
                            time=0;
                        }
                    }
                    // Updated on every successful fix, even unreported ones, so the threshold
                    // applies to each step between fixes rather than to the distance since the
                    // last report.
                    lastLat=lat;
                    lastLon=lon;
                }
            }

        }

    };

    /**
     * Replaces any earlier callback and restarts the counter and the reference position, so the
     * next fix is measured against 0,0.
     */
    public void setLocationListener(LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
        time=0;
        lastLat=0.00;
        lastLon=0.00;
        index=0;
        segments=coordinates.split(";");
    }

    public interface LocationCallBack{
        void location(double[] locations, double speed, int time);
    }
}
