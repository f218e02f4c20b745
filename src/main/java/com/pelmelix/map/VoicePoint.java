/*
 * Holds one voice prompt; RouteUtils places it on the route by linkId and lon/lat, and
 * buildSTRtree drops it when linkId names no parsed link. The other fields are carried as set.
 */
package com.pelmelix.map;

/**
 * 语音播报点：linkId:lon,lat,disFlag,type,turnInLinkId,value
 */
public class VoicePoint {

    /**
     * Compared with equals against LinkVo ids; the first matching link from the search start is
     * taken.
     */
    private String linkId;

    /**
     * Longitude and latitude in degrees, projected onto its link to measure distance along the
     * route.
     */
    private double lon;

    private double lat;

    /** 播报距离（米），0 立即转向，-1 无 */
    private int disFlag;

    /** 1 转向播报，4 到达终点 */
    private String type;

    private String turnInLinkId;

    /** 转向类型 TurnType 的 index */
    private String value;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getDisFlag() {
        return disFlag;
    }

    public void setDisFlag(int disFlag) {
        this.disFlag = disFlag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTurnInLinkId() {
        return turnInLinkId;
    }

    public void setTurnInLinkId(String turnInLinkId) {
        this.turnInLinkId = turnInLinkId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
