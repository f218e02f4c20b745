/*
 * Wraps the single POI returned by an exact coordinate lookup, exposed through one getter and
 * setter pair.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.BaseBean;
import com.pelmelix.map.bean.PoiKeyWordBean;

/**
 * Poi精确查询经纬度返回bean
 */
public class PoiCoordsRsp extends BaseBean {

    /**
     * 查询到的poi
     */
    private PoiKeyWordBean poi;

    public PoiKeyWordBean getPoi() {
        return poi;
    }

    public void setPoi(PoiKeyWordBean poi) {
        this.poi = poi;
    }
}
