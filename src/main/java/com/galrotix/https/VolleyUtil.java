/*
 * Sends form-encoded POST requests through one shared Volley queue and hands each reply to a
 * listener, first as raw text and then parsed as a fastjson object. The queue is built with a
 * HurlStack whose URL rewriter calls rewriteUrl. Both these posts and image loads from
 * getHttpImageViewQueue therefore go to the server named by the galrotix.server property when it
 * is set. The queue is rebuilt when a different application context is seen.
 */
package com.galrotix.https;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galrotix.utils.LogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley网络请求：表单POST，返回fastjson的JSONObject
 * 设置了系统属性 galrotix.server 时，所有请求(含图片)发往该服务器，保留路径和参数
 */
public class VolleyUtil {

    private static final String TAG = "VolleyUtil";

    private static VolleyUtil instance;
    private static RequestQueue requestQueue;
    private static Context queueContext;

    public static synchronized VolleyUtil getIntance() {
        if (instance == null) {
            instance = new VolleyUtil();
        }
        return instance;
    }

    /**
     * galrotix.server 设置时换掉地址的协议和主机
     */
    public static String rewriteUrl(String url) {
        // Read on every call, so a change to the property applies to the next request without
        // rebuilding the queue.
        String server = System.getProperty("galrotix.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        URI uri = URI.create(url);
        // Example: with the property set to S, a url with path /api/q and query id=5 becomes
        // S/api/q?id=5. The original scheme, host, port and any fragment are dropped, and raw
        // forms keep existing percent-encoding.
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null || queueContext != context.getApplicationContext()) {
            queueContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return VolleyUtil.rewriteUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public static RequestQueue getHttpImageViewQueue(Context context) {
        return getRequestQueue(context);
    }

    /**
     * POST表单参数；showLoading 为 true 时请求期间显示加载框
     */
    public void httpPost(Context context, String url, final HashMap<String, String> params, final HttpListener listener, boolean showLoading) {
        // The dialog is shown only for an Activity context because a progress dialog needs a
        // window; otherwise it stays null and dismiss skips it.
        final ProgressDialog dialog = showLoading && context instanceof Activity ? ProgressDialog.show(context, null, "加载中...") : null;
        LogUtil.d(TAG, url + " " + params);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(dialog);
                // The raw text reaches the listener before parsing, so onResponse runs even when
                // the body is not JSON. After that, exactly one of onError or onResponseJson
                // follows.
                listener.onResponse(response);
                JSONObject json;
                try {
                    json = JSON.parseObject(response);
                } catch (RuntimeException e) {
                    listener.onError(e.getMessage());
                    return;
                }
                listener.onResponseJson(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                listener.onError(String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // A 15-second timeout, 0 retries and a backoff multiplier of 1, so a failed POST is not
        // sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen is already gone
            }
        }
    }
}
