/*
 * Holds one route link as parsed by RouteUtils.buildSTRtree: its id, speed limit and geometry,
 * plus a length kept in step with the geometry.
 */
package com.pelmelix.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;

/**
 * 路线上的一段 link（坐标为 lon/lat）
 */
public class LinkVo {

    private String linkId;

    /** 限速 km/h */
    private double speed;

    private LineString lineString;

    /** 长度（米），随 lineString 计算 */
    private double length;

    /** 该 link 末端有转向 */
    private boolean turn;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public LineString getLineString() {
        return lineString;
    }

    public void setLineString(LineString lineString) {
        this.lineString = lineString;
        // The length is reset and summed again from consecutive points, with x as longitude and y
        // as latitude, so it stays right only while the geometry is set through this method; for
        // example, three points 100 m and 50 m apart give 150.
        length = 0;
        Coordinate[] coords = lineString.getCoordinates();
        for (int i = 1; i < coords.length; i++) {
            length += LatLon.distance(coords[i - 1].y, coords[i - 1].x, coords[i].y, coords[i].x);
        }
    }

    public double getLength() {
        return length;
    }

    public boolean isTurn() {
        return turn;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }
}
