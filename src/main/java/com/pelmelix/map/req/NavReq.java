/*
 * Request body for navigation route planning: start and end points, a yaw value, a route key,
 * bound start and end points, the vehicle plate, and the key and token credentials, each exposed
 * by a plain getter and setter.
 */
package com.pelmelix.map.req;

import com.pelmelix.map.bean.BaseBean;

/**
 * 导航路径规划请求
 */
public class NavReq extends BaseBean {

    private String sPoint;
    private String ePoint;
    /**
     * yaw is the only numeric field and defaults to 0; every other value travels as text and stays
     * null until its setter runs.
     */
    private int yaw;
    private String routeKey;
    private String bindPoints;
    private String vehicleNo;
    private String key;
    private String token;

    public String getsPoint() {
        return sPoint;
    }

    public void setsPoint(String sPoint) {
        this.sPoint = sPoint;
    }

    public String getePoint() {
        return ePoint;
    }

    public void setePoint(String ePoint) {
        this.ePoint = ePoint;
    }

    public int getYaw() {
        return yaw;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
