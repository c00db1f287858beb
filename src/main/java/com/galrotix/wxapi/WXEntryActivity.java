/*
 * Receives results from the WeChat SDK and decides what happens after a share or authorization
 * ends. onCreate hands the launching intent to the SDK, which calls back onReq or onResp on this
 * activity. On success, a static flag chooses between broadcasting "goto_thank" and posting the
 * stored access token and share channel to the server through requestPostData. Denial and cancel
 * either broadcast "goto_progress_thank" or just close. The DataManager is fetched only on the
 * success path, and requestPostData's callbacks rely on it being set first.
 */
package com.galrotix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent passes the intent's payload to this activity's onReq or onResp, so the api
        // must be created first.
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 接口函数，该函数负责接收微信的请求数据
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 接口函数，该函数负责接收微信的返回数据
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Assigned here so the toast in requestPostData's response callback has a manager
                // to use.
                dataManager = DataManager.getInstance(this);
                if (Constants.WX_GOTO_THANK) {
                    sendBroadcast(new Intent("goto_thank"));
                    finish();
                } else {
                    // Both values come from temp data stored before the share and are sent to the
                    // server as "accessToken" and "trench".
                    requestPostData(dataManager.readTempData("access_token"),
                            dataManager.readTempData("wx_share_type"));
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(Constants.WX_GOTO_THANK) {
                    sendBroadcast(new Intent("goto_progress_thank"));
                    finish();
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(Constants.WX_GOTO_THANK) {
                    sendBroadcast(new Intent("goto_progress_thank"));
                    finish();
                } else {
                    finish();
                }
                break;
            // Any other error code leaves the activity open and sends no broadcast.
            default:
                break;
        }
    }

    /**
     * 请求POST数据
     * @param token 访问令牌
     * @param wx_share_type 分享渠道
     */
    private void requestPostData(String token, String wx_share_type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", token);
        params.put("trench", wx_share_type);
        VolleyUtil.getIntance().httpPost(this, "https://www.medical-app.example/api/context/share.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Only state 1 shows the toast, but the activity closes either way.
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("\u5206\u4eab\u6210\u529f");
                }
                finish();
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                finish();
            }
        }, true);
    }
}
