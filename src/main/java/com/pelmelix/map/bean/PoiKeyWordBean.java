/*
 * Describes one point of interest from a keyword search, which SearchAdapter lists by its name and
 * address. It also carries coordinates, an end point string, bound route points, the vehicle plate
 * and request credentials. It is a plain serializable holder with no logic.
 */
package com.pelmelix.map.bean;

/**
 * poi信息
 */
public class PoiKeyWordBean extends BaseBean {

    private String name;        //名称
    private String address;     //地址
    /**
     * lat and lon are numbers while ePoint repeats a position as text; nothing here keeps the two
     * in step.
     */
    private double lat;         //纬度
    private double lon;         //经度
    /**
     * Longitude comes first here, the reverse of the lat and lon field order;
     * PelmelixUtil.getBeginEndPosition uses the same lon,lat order.
     */
    private String ePoint;      //终点 "lon,lat"
    private String bindPoints;  //绑定线路
    private String vehicleNo;   //车牌
    private String userId;
    private String keyId;
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getePoint() {
        return ePoint;
    }

    public void setePoint(String ePoint) {
        this.ePoint = ePoint;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
