/*
 * Request body for looking up points of interest by coordinates: a coords string plus the key and
 * token credentials, held as plain text with getters and setters.
 */
package com.pelmelix.map.req;

import com.pelmelix.map.bean.BaseBean;

/**
 * poi经纬度查询请求
 */
public class PoiCoordsReq extends BaseBean {

    private String coords;
    private String key;
    private String token;

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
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
