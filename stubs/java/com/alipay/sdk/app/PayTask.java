package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so a payment answers unpaid
 * (resultStatus 6001, user cancelled) unless a test sets resultStatus to "9000" (paid).
 */
public class PayTask {

    /** 支付结果码（测试可设为 "9000"） */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if ("9000".equals(resultStatus)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        String memo = "6001".equals(resultStatus) ? "用户中途取消" : "支付失败";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
