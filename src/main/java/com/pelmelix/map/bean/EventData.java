/*
 * Holds one trip snapshot for statistics: user and vehicle plate, current position as double
 * latitude and longitude, route text, remaining duration and distance, and a route id, all set and
 * read through plain accessors.
 */
package com.pelmelix.map.bean;

/**
 * 统计事件数据
 */
public class EventData extends BaseBean {

    private String userID;
    private String vno;         //车牌
    private double lat;
    private double lon;
    private String route;       //路线
    private double dur;         //剩余时间(秒)
    /**
     * Remaining distance is text while remaining duration is a double, so callers convert dis
     * themselves before any arithmetic.
     */
    private String dis;         //剩余距离(米)
    private String routeID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getVno() {
        return vno;
    }

    public void setVno(String vno) {
        this.vno = vno;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public double getDur() {
        return dur;
    }

    public void setDur(double dur) {
        this.dur = dur;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }
}
