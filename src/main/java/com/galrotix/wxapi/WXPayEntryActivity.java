/*
 * Takes the payment result that the WeChat SDK sends back to the app. onCreate passes the
 * launching Intent to IWXAPI.handleIntent, and the SDK then calls onResp with the response on this
 * same object. onReq is left empty.
 */
package com.galrotix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果：成功时发广播（答谢 "wx_pay_callback"，充值 "wx_callback"），否则提示，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent returns false when the Intent holds nothing for the SDK. In that case no
        // onResp will follow, so the activity has to finish here or it would stay open with
        // nothing to do.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as paid. Every other code except a user cancel falls through to the
        // failure toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (Constants.WX_THANK_PAY) {
                sendBroadcast(new Intent("wx_pay_callback"));
            } else {
                sendBroadcast(new Intent("wx_callback"));
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            DataManager.getInstance(this).showToast("支付取消");
        } else {
            DataManager.getInstance(this).showToast("支付失败");
        }
        // Finishing after every outcome, success included, leaves any follow-up to whoever
        // receives the broadcast.
        finish();
    }
}
