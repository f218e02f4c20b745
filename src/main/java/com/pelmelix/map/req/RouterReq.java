/*
 * Request body for route recommendation: a points string, start and end points, bound start and
 * end points, and the key and token credentials. It shares sPoint, ePoint and bindPoints with
 * NavReq but has none of yaw, routeKey or vehicleNo.
 */
package com.pelmelix.map.req;

import com.pelmelix.map.bean.BaseBean;

/**
 * 路线推荐请求
 */
public class RouterReq extends BaseBean {

    /**
     * All six fields start as null; only those set before sending carry a value.
     */
    private String points;
    private String sPoint;
    private String ePoint;
    private String bindPoints;
    private String key;
    private String token;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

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

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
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
