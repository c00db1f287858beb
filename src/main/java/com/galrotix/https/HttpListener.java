/*
 * IHttpListener implementation whose three callbacks all have empty bodies, ignoring every
 * response and error.
 */
package com.galrotix.https;

import com.alibaba.fastjson.JSONObject;

/**
 * 网络状态监听
 */
public class HttpListener implements IHttpListener {

	@Override
	public void onResponse(String response) {

	}

	@Override
	public void onResponseJson(JSONObject json) {

	}

	@Override
	public void onError(String error) {

	}
}
