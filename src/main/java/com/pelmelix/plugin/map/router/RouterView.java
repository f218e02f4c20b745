/*
 * Builds a native route page that Flutter embeds as a platform view, seeding it from the creation
 * parameters and then asking for storage and location permissions. The constructor picks either
 * the start point or the end point from the parameters, turns it into a PoiKeyWordBean and passes
 * it to RouterPage.initData. getView returns that one page for the life of the view, and dispose
 * does nothing.
 */
package com.pelmelix.plugin.map.router;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.view.main.RouterPage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

public class RouterView implements PlatformView {

    /**
     * Created once in the constructor and returned by getView on every call, so Flutter always
     * embeds the same page instance.
     */
    private RouterPage routerPage;

    public RouterView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> param) {
        routerPage = new RouterPage(context);
        if(param != null) {
            Log.d("RouterView", "params:" + param);
            String sAddress = (String)param.get("sAddress");
            String eAddress = (String) param.get("eAddress");
            String vehicleNo = (String) param.get("vehicleNo");
            String sPoint = (String) param.get("sPoint");
            String bindPoints = (String) param.get("bindPoints");
            String ePoint = (String) param.get("ePoint");
            String userId = (String) param.get("userId");
            String keyId = (String) param.get("keyId");
            String token = (String) param.get("token");
            // This key is required whenever params is non-null, because the cast result is unboxed
            // into a primitive; it decides whether the start or the end point drives the page.
            boolean isStartPoint = (Boolean)param.get("isStartPoint");
            // Coordinates default to "0" so the later parseDouble calls give 0.0 when the chosen
            // point is empty or has no comma.
            String lat = "0";
            String lon = "0";
            if(isStartPoint) {
                if(!TextUtils.isEmpty(sPoint)) {
                    // The point is "longitude,latitude", so "120.1,30.2" gives lon "120.1" and lat
                    // "30.2"; anything after a second comma is ignored.
                    String[] strSplit = sPoint.split(",");
                    if (strSplit.length > 1) {    //经度,纬度
                        lon = strSplit[0];
                        lat = strSplit[1];
                    }
                }
            } else {
                if(!TextUtils.isEmpty(ePoint)) {
                    String[] strSplit = ePoint.split(",");
                    if (strSplit.length > 1) {    //经度,纬度
                        lon = strSplit[0];
                        lat = strSplit[1];
                    }
                }
            }

            PoiKeyWordBean poiKeyWordBean = new PoiKeyWordBean();
            poiKeyWordBean.setAddress("");
            // parseDouble throws on a part that is not a number, which stops the constructor
            // before initData runs.
            poiKeyWordBean.setLat(Double.parseDouble(lat));
            poiKeyWordBean.setLon(Double.parseDouble(lon));
            // Name, bind points and ePoint follow isStartPoint together. For a start point, bind
            // points are blank and the ePoint field holds sPoint, so that field carries whichever
            // point was chosen.
            poiKeyWordBean.setName(isStartPoint ? sAddress : eAddress);

            poiKeyWordBean.setVehicleNo(vehicleNo);
            poiKeyWordBean.setBindPoints(isStartPoint ? "" : bindPoints);
            poiKeyWordBean.setePoint(isStartPoint ? sPoint : ePoint);
            poiKeyWordBean.setUserId(userId);
            poiKeyWordBean.setKeyId(keyId);
            poiKeyWordBean.setToken(token);
            // The filled bean is handed over with Router.arrive_type as the page mode.
            routerPage.initData(poiKeyWordBean, -1.0, -1.0, Router.arrive_type);
        }

        // The permission request runs even when params is null, so the page is built without data
        // in that case.
        permission(context);
    }

    @Override
    public View getView() {
        return routerPage;
    }

    /**
     * 释放对象
     */
    @Override
    public void dispose() {

    }

    /**
     * 权限判断
     *
     * @param context
     */
    private void permission(Context context) {
        // Both callbacks are empty, so the view behaves the same whether the permissions are
        // granted or denied.
        Acp.getInstance(context).request(
                new AcpOptions.Builder().setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).build(), new AcpListener() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
    }
}
