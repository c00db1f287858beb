/*
 * Serializes a BaseModel into a JSON string with fastjson's JSON.toJSONString.
 */
package com.galrotix.https;

import com.alibaba.fastjson.JSON;
import com.galrotix.bean.BaseModel;

/**
 * JSON工具
 * 
 */
public class FastJson {

    /**
     * 把对象转成JSON字符串
     */
    public static String parseJsonString(BaseModel baseModel) {
        return JSON.toJSONString(baseModel);
    }

}
