/*
 * Describes one turn instruction: the link at whose end the turn happens, its type code, the name
 * of the next road and the position of the turn.
 */
package com.pelmelix.map.bean;

/**
 * 转向标识
 */
public class TurnSignalBean extends BaseBean {

    private String turnSignId;      //在其终点转向的linkId
    private String turnSignType;    //L|R|U|E
    private String nextAddress;     //下一道路名称
    /**
     * Coordinates are strings here, unlike the double fields of the other beans, so they need
     * parsing before use with PelmelixUtil.getDistance.
     */
    private String lon;
    private String lat;

    public String getTurnSignId() {
        return turnSignId;
    }

    public void setTurnSignId(String turnSignId) {
        this.turnSignId = turnSignId;
    }

    public String getTurnSignType() {
        return turnSignType;
    }

    public void setTurnSignType(String turnSignType) {
        this.turnSignType = turnSignType;
    }

    public String getNextAddress() {
        return nextAddress;
    }

    public void setNextAddress(String nextAddress) {
        this.nextAddress = nextAddress;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
