/*
 * Callback contract for an HTTP request: raw text, a parsed JSON object, or an error message.
 */
package com.galrotix.https;

import com.alibaba.fastjson.JSONObject;

/**
 * HTTP请求监听，获取到字符串和json两种信息
 */

public interface IHttpListener {

	public void onResponse(String response);
	public void onResponseJson(JSONObject json);
	public void onError(String error);

}
