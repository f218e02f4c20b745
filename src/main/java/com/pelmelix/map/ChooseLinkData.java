/*
 * Carries what RouteUtils.chooseLink works out for one position: where it falls and on which link,
 * the voice point due there, the rest of that link as a string, and the remaining length and time
 * for the whole route.
 */
package com.pelmelix.map;

/**
 * 一次定位匹配的结果
 */
public class ChooseLinkData {

    /**
     * The matched relation; rebuildTree reads its LinkVo to keep only the links from this one on.
     */
    private PointRelLinkVo pointRelLinkVo;

    /** 当前应播报的语音点，没有为 null */
    private VoicePoint voicePoint;

    /** linkId:lon,lat;lon,lat;... 当前 link 从垂足到末端 */
    private String routeData;

    /** 全程剩余（米） */
    private double length;

    /** 全程剩余（秒，按各 link 限速） */
    private double time;

    public PointRelLinkVo getPointRelLinkVo() {
        return pointRelLinkVo;
    }

    public void setPointRelLinkVo(PointRelLinkVo pointRelLinkVo) {
        this.pointRelLinkVo = pointRelLinkVo;
    }

    public VoicePoint getVoicePoint() {
        return voicePoint;
    }

    public void setVoicePoint(VoicePoint voicePoint) {
        this.voicePoint = voicePoint;
    }

    public String getRouteData() {
        return routeData;
    }

    public void setRouteData(String routeData) {
        this.routeData = routeData;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }
}
