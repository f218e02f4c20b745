package com.pelmelix.map.bean;

import java.io.Serializable;

/**
 * bean基类，请求和返回bean都继承它
 */
public class BaseBean implements Serializable {
}
