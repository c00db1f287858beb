package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI implementation (and for the WeChat app behind it).
 * There is no WeChat here: registration and shares go nowhere, the last request is kept in lastRequest.
 * A pay request is answered as the WeChat app would, by starting <package>.wxapi.WXPayEntryActivity
 * with the result code payResultCode (unpaid unless a test sets ERR_OK).
 */
public class WXApi implements IWXAPI {

    /** 微信返回结果时Intent里的返回码 */
    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    /** 最后交给微信的请求（测试读取） */
    public static BaseReq lastRequest;
    /** 微信支付的结果（测试可设为 ERR_OK） */
    public static int payResultCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private final Context context;

    WXApi(Context context, String appId) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastRequest = req;
        if (req instanceof PayReq) {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERRCODE, payResultCode);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        handler.onResp(resp);
        return true;
    }
}
