/*
 * Describes one recommended route: its point list, duration in seconds, length in meters, start
 * and end points, and whether it is the currently selected option.
 */
package com.pelmelix.map.bean;

/**
 * 推荐路线
 */
public class RouteBean extends BaseBean {

    private String points;      //路线点 "lon,lat;lon,lat;..."
    private double time;        //时间(秒)
    private double length;      //长度(米)
    /**
     * Same two-pair layout that PelmelixUtil.getBeginEndPosition builds, so its output can be
     * stored here directly.
     */
    private String bindPoints;  //起终点 "lon,lat;lon,lat"
    private boolean checked;    //是否选中

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
