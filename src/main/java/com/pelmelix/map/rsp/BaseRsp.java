/*
 * Outer envelope of an API response: a code, a message and the data payload kept as raw JSON text,
 * which callers parse a second time into the bean they expect.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.BaseBean;

/**
 * 接口返回的外层数据，data 保留其 json 文本
 */
public class BaseRsp extends BaseBean {

    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
