/*
 * Wraps the list of POIs returned by a keyword search in a BaseBean subclass.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.BaseBean;
import com.pelmelix.map.bean.PoiKeyWordBean;

import java.util.ArrayList;

/**
 * Poi关键字查询返回bean
 */
public class PoiKeyWordRsp extends BaseBean{

    /**
     * 查询到的poi数组
     */
    private ArrayList<PoiKeyWordBean> poiList;

    public ArrayList<PoiKeyWordBean> getPoiList() {
        return poiList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPoiList.
     */
    public void setPoiList(ArrayList<PoiKeyWordBean> poiList) {
        this.poiList = poiList;
    }
}
