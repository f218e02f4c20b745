/*
 * Exposes one method per map endpoint; each one pairs a request object with its response class and
 * api path and delegates to HttpRequest.
 */
package com.pelmelix.map.net;

import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.req.EventReq;
import com.pelmelix.map.req.NavReq;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.req.PoiKeywordReq;
import com.pelmelix.map.req.RouterReq;
import com.pelmelix.map.rsp.PathListRsp;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.rsp.PoiKeyWordRsp;

public class MapApi {
    private static volatile MapApi instance;
    private HttpRequest mRequest;

    public static MapApi getInstance() {
        if (null == instance) {
            synchronized (HttpRequest.class) {
                if (null == instance) {
                    instance = new MapApi();
                }
            }
        }
        instance = new MapApi();
        return instance;
    }

    /**
     * The HttpRequest is built from whatever ZJXLMapBuilder.context holds when this constructor
     * runs.
     */
    public MapApi() {
        this.mRequest = HttpRequest.getInstance(ZJXLMapBuilder.context);
    }

    /**
     * 智能推荐路线
     */
    public void routeNow(RouterReq req, HttpRequest.NetResponseListListener<RouteBean> mListener) {
        // A list endpoint, so only code "0" delivers routes; other codes reach the listener as
        // null data with the code and message.
        mRequest.getList(mListener, req, RouteBean.class, ZJXLMapBuilder.apiRouteNow);
    }

    /**
     * 详细地址
     */
    public void poiCoords(PoiCoordsReq req, HttpRequest.NetResponseListener<PoiCoordsRsp> mListener) {
        mRequest.get(mListener, req, PoiCoordsRsp.class, ZJXLMapBuilder.apiPoiByCoord);
    }

    /**
     * 路径规划
     */
    public void pathList(NavReq req, HttpRequest.NetResponseListener<PathListRsp> mListener) {
        // Goes through HttpRequest.get, so a code "2" response also delivers a parsed PathListRsp,
        // with the code passed along.
        mRequest.get(mListener, req, PathListRsp.class, ZJXLMapBuilder.apiPathList);
    }

    /**
     * 关键字查询
     */
    public void poiKeyWord(PoiKeywordReq req, HttpRequest.NetResponseListener<PoiKeyWordRsp> mListener) {
        mRequest.get(mListener, req, PoiKeyWordRsp.class, ZJXLMapBuilder.apiPoiByKeyword);
    }

    /**
     * 事件数据上报
     */
    public void appEvent(EventReq req, HttpRequest.NetResponseListener<String> mListener) {
        // Uses a literal path instead of a ZJXLMapBuilder field, and String.class, so the
        // envelope's data reaches the listener as a string.
        mRequest.get(mListener, req, String.class, "appEventData");
    }

}
