/*
 * Builds a WeChat PayReq and sends it through the SDK. The result comes back later through the
 * entry activity, not through this class. getInstance keeps one shared object but rebinds it to
 * the Activity given on every call, so startWXPay always uses the most recently passed Activity.
 */
package com.galrotix.wxpay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：生成支付请求交给微信，结果由 wxapi.WXPayEntryActivity 接收
 */
public class WXPayUtil {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WXPayUtil instance;

    private Activity activity;

    private WXPayUtil() {
    }

    public static synchronized WXPayUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new WXPayUtil();
        }
        // The Activity is replaced even when the instance already exists, so an older caller's
        // Activity is not kept.
        instance.activity = activity;
        return instance;
    }

    /**
     * 调起微信支付
     * @param orderNo 订单号
     * @param amount 金额(元)
     */
    public void startWXPay(String orderNo, String amount) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.prepayId = orderNo;
        req.packageValue = "Sign=WXPay";
        // A fresh UUID with its dashes removed gives a 32-character hex nonce for each request.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in whole seconds. For example, 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = amount;
        api.sendReq(req);
    }
}
