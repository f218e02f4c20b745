/*
 * Request body for a keyword search of points of interest, carrying the keyword, a needRoad flag
 * and the key and token credentials.
 */
package com.pelmelix.map.req;

import com.pelmelix.map.bean.BaseBean;

/**
 * poi关键字查询请求
 */
public class PoiKeywordReq extends BaseBean {

    /**
     * needRoad is a string, not a boolean, so the caller chooses its exact text.
     */
    private String needRoad;
    private String keyword;
    private String key;
    private String token;

    public String getNeedRoad() {
        return needRoad;
    }

    public void setNeedRoad(String needRoad) {
        this.needRoad = needRoad;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
