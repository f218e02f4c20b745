/*
 * Lists the turn instructions used in navigation, each with a numeric index, a short label and a
 * longer description, all readable and settable through getters and setters.
 */
package com.pelmelix.map;

/**
 * 转向类型枚举
 */

public enum TurnType {
    /**
     * Indexes run from 1 to 13 in declaration order, so getIndex() equals ordinal() + 1 unless
     * setIndex changes it.
     */
    LEFT(1, "左转", "左转"),
    RIGHT(2, "右转", "右转"),
    ALONE_LEFT(3, "沿左侧", "沿左侧道路行驶"),
    ALONE_RIGHT(4, "沿右侧", "沿右侧道路行驶"),
    ALONE_LEFT_N(5, "沿左起", "沿左起第N条道路行驶"),
    ALONE_RIGHT_N(6, "沿右起", "沿右起第N条道路行驶"),
    TURN_OFF(7, "掉头", "掉头"),
    ALONE_MIDDLE(8, "沿中间", "沿中间道路行驶"),
    ARRIVE_TARGET(9, "到达终点", "到达终点"),
    ROTARY_TURN_OFF(10, "环岛掉头", "环岛处掉头"),
    ROTARY_LEFT(11, "环岛左转", "环岛处左转"),
    ROTARY_FORWARD(12, "环岛直行", "环岛处直行"),
    ROTARY_RIGHT(13, "环岛右转", "环岛处右转");

    private int index;
    private String value;
    private String desc;

    private TurnType(int index, String value, String desc) {
        this.index = index;
        this.value = value;
        this.desc = desc;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Each enum constant is a single shared instance, so this setter and the two below change the
     * value seen by every user of that constant for the rest of the process.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
