/*
 * Runs an Alipay payment. The caller gets the singleton bound to its activity, sets the order
 * fields, then calls toAlipay. The order string combines the fixed partner and seller values with
 * the given fields. PayTask.pay runs on a worker thread, and its raw result returns to the UI
 * thread. There, the resultStatus code selects one of three paths: success, a cancel toast or a
 * failure toast. On success the code either sends the "ali_pay_callback" broadcast or calls the
 * registered callback, depending on Constants.Ali_THANK_PAY.
 */
package com.galrotix.alipay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.galrotix.utils.LogUtil;

/**
 * 支付宝支付：生成订单信息，调起支付宝，支付成功后回调或发广播
 */
public class AlipayUtil {

    private static final String TAG = "AlipayUtil";
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";

    /**
     * One shared instance. The activity, order and callback stay set between payments, so a caller
     * that does not set them again uses values left by an earlier caller.
     */
    private static AlipayUtil instance;

    private Activity activity;
    private String orderInfo;
    private IAlipaySuccessCallback iAlipaySuccessCallback;

    /**
     * 支付成功回调
     */
    public interface IAlipaySuccessCallback {
        void update();
    }

    private AlipayUtil() {
    }

    public static synchronized AlipayUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new AlipayUtil();
        }
        // Replaced on every call, so the next payment uses the activity of the most recent caller.
        instance.activity = activity;
        return instance;
    }

    public void setIAlipaySuccessCallback(IAlipaySuccessCallback callback) {
        iAlipaySuccessCallback = callback;
    }

    /**
     * 订单信息
     * @param orderNo 订单号
     * @param amount 金额(元)
     * @param subject 商品名称
     * @param body 商品描述
     * @param notifyUrl 服务器异步通知地址
     */
    public AlipayUtil setOrderInformation(String orderNo, String amount, String subject, String body, String notifyUrl) {
        // Each value is wrapped in double quotes and joined with &. For example, orderNo "A1"
        // becomes out_trade_no="A1". Values go in exactly as given, with no escaping.
        orderInfo = "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + amount + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
        // Returns this so that a call to toAlipay can be chained after it.
        return this;
    }

    /**
     * 调起支付宝（在子线程中），结果回到主线程处理
     */
    public void toAlipay() {
        // Copied into final locals, so the thread uses the values present at call time even if
        // getInstance or setOrderInformation is called again before it finishes.
        final Activity payActivity = activity;
        final String payInfo = orderInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pay blocks until the Alipay flow ends, which is why it runs on this worker
                // thread rather than the UI thread.
                final String result = new PayTask(payActivity).pay(payInfo, true);
                // Hands the result back to the UI thread, so the toasts, the broadcast and the
                // callback all run on the main thread.
                payActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(payActivity, result);
                    }
                });
            }
        }).start();
    }

    private void handleResult(Activity payActivity, String result) {
        LogUtil.d(TAG, "支付宝返回：" + result);
        String resultStatus = getResultStatus(result);
        if (TextUtils.equals(resultStatus, "9000")) {
            // When this flag is true only the broadcast is sent, and any registered callback is
            // not called.
            if (Constants.Ali_THANK_PAY) {
                payActivity.sendBroadcast(new Intent("ali_pay_callback"));
            } else if (iAlipaySuccessCallback != null) {
                iAlipaySuccessCallback.update();
            }
        } else if (TextUtils.equals(resultStatus, "6001")) {
            DataManager.getInstance(payActivity).showToast("支付取消");
        } else {
            DataManager.getInstance(payActivity).showToast("支付失败");
        }
    }

    /**
     * 取出 resultStatus={...} 中的结果码
     */
    private String getResultStatus(String result) {
        // Splits on ';' and returns the inside of the first item shaped like resultStatus={...}.
        // For example, "resultStatus={9000};memo={}" yields "9000".
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus={") && item.endsWith("}")) {
                return item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
        // If no item matches, the result is "". That equals neither code, so the failure toast is
        // shown.
        return "";
    }
}
