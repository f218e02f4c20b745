/*
 * Holds the result of a successful route plan as plain fields with paired getters and setters on
 * top of BaseBean. The route points, voice points, turn signs, lane link id and speed limit stay
 * as raw strings, so the bean itself does no parsing or validation.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.BaseBean;

/**
 * 路线规划成功后的返回的数值
 */
public class PathListRsp extends BaseBean{

    /**
     * Kept unparsed, so readers and writers of this bean must agree on its encoding.
     */
    private String relLinks;        //路径上的经度纬度集合
    private String relVoicePoint;   //路径上的语音播报点
    /**
     * A primitive double, so an unset length reads as 0 rather than null. This class fixes no
     * unit.
     */
    private double length;          //线路长度
    /**
     * Like length, this defaults to 0 when never set, and no unit is fixed here.
     */
    private double time;            //线路时间
    private String yaw;             //标识字段
    /**
     * 左转、右转等导航图标
     */
    private String relTurnSign;
    /**
     * 车道线识别唯一标识
     */
    private String linkId;
    /**
     * 当前路段对应的限速
     */
    private String fence;

    public String getRelLinks() {
        return relLinks;
    }

    /**
     * Stores the string as given, including null, with no check.
     */
    public void setRelLinks(String relLinks) {
        this.relLinks = relLinks;
    }

    public String getRelVoicePoint() {
        return relVoicePoint;
    }

    public void setRelVoicePoint(String relVoicePoint) {
        this.relVoicePoint = relVoicePoint;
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

    public String getYaw() {
        return yaw;
    }

    public void setYaw(String yaw) {
        this.yaw = yaw;
    }

    public String getRelTurnSign() {
        return relTurnSign;
    }

    public void setRelTurnSign(String relTurnSign) {
        this.relTurnSign = relTurnSign;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }
}
