package com.pelmelix.map.req;

import com.pelmelix.map.bean.BaseBean;

/**
 * 事件数据上报请求
 */
public class EventReq extends BaseBean {
}
