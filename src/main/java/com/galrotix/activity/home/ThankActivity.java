/*
 * Lets the user thank an expert for an answer by picking how many of two items to give, priced at
 * 10 and 20 yuan each, and paying the total from the account balance or online. onCreate reads the
 * question extras and sets up the WeChat API, then initializeView wires the controls, registers
 * four local broadcast receivers and fetches the balance. If the balance covers the total, the
 * reward is posted at once. Otherwise a recharge order for the whole total is paid through Alipay
 * or WeChat Pay, a pay-result broadcast triggers server confirmation, and that then posts the
 * reward. After a reward, a dialog offers sharing, and the share report closes the screen.
 */
package com.galrotix.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.alipay.AlipayUtil;
import com.galrotix.bean.RewardResultModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertDialog;
import com.galrotix.wxpay.WXPayUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.BootBroadcastReceiver;

import java.util.HashMap;

/*
* 感谢
* */
public class ThankActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ThankActivity";
    private Button btnReduce, btnAdd, btnFlagReduce, btnFlagAdd;
    private RelativeLayout rlAliPay, rlWXPay;
    private LinearLayout llOne;
    private ImageView iv_one;
    private ImageView iv_selected_ali, iv_selected_wx;
    private Button btn_thank;
    private TextView tvCount, tvTotalMoney;
    private TextView tvMoneyDispaly, tvFlagCount;
    private TextView tvFlowerMoney;
    private TextView tvMyMoney, tvPinTai;
    /**
     * Created in onCreate before any view work; the share button in the post-reward dialog passes
     * it to the WeChat share call.
     */
    private IWXAPI iwxapi;
    /**
     * Taken from the launching intent and sent as questionId with both the reward and the share
     * report.
     */
    private String questionID;
    private String digest, descrip;
    private String content;
    private String rewardType;
    /**
     * Number of 10-yuan items; starts at 1, so the starting total is 10, the same threshold
     * requestPostMoneyData checks against.
     */
    private int count = 1;
    /**
     * Number of 20-yuan items; starts at 0 and together with count always keeps at least one item
     * chosen.
     */
    private int flagCount = 0;
    /**
     * Set only by the two recharge-order responses and read by the pay-result receivers, so a
     * confirmation always refers to the most recently created order.
     */
    private String orderNo, shared = "false";
    private LinearLayout llFlower, llFlag, llPinTai, llPay;
    /**
     * Stays 0 until the balance response arrives, so until then any total takes the online-payment
     * path.
     */
    private double ownMoney;
    private boolean noMoney;
    private RewardResultModel rewardResultModel;
    /**
     * 1 selects Alipay and 2 selects WeChat Pay; onCreate sets it to 1, so Alipay is used unless
     * the WeChat row is tapped.
     */
    private int payType;
    /**
     * Running total, count * 10 + flagCount * 20; the confirmation callbacks and share receivers
     * read it, so it must hold the amount that was actually paid.
     */
    private int limit;
    private int flowerOrFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_thank);
        // getStringExtra returns null for a missing extra, and these values are sent to the server
        // unchanged.
        questionID = getIntent().getStringExtra("questionid");
        digest = getIntent().getStringExtra("digest");
        descrip = getIntent().getStringExtra("descrip");
        // Fixed thank-you text sent as the reward content; the user cannot edit it here.
        content = "感谢示例健康专家的专业及时回复";
        payType = 1;
        // The API must be registered before the share button in the reward dialog can use it.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxapi.registerApp("YOUR_WX_APP_ID");
        // initializeView needs setContentView to have run, and it also registers the receivers and
        // starts the balance request.
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("答谢");
    }

    @Override
    protected void initializeView() {
        btnReduce = ViewHolder.init(this, R.id.btnReduce);
        btnAdd = ViewHolder.init(this, R.id.btnAdd);
        btnFlagReduce = ViewHolder.init(this, R.id.btnFlagReduce);
        btnFlagAdd = ViewHolder.init(this, R.id.btnFlagAdd);

        tvCount = ViewHolder.init(this, R.id.tvCount);
        tvTotalMoney = ViewHolder.init(this, R.id.tvTotalMoney);
        llOne = ViewHolder.init(this, R.id.llOne);
        iv_one = ViewHolder.init(this, R.id.iv_one);
        btn_thank = ViewHolder.init(this, R.id.btn_thank);
        llFlower = ViewHolder.init(this, R.id.llFlower);
        llFlag = ViewHolder.init(this, R.id.llFlag);
        tvPinTai = ViewHolder.init(this, R.id.tvPinTai);
        llPinTai = ViewHolder.init(this, R.id.llPinTai);

        tvMoneyDispaly = ViewHolder.init(this, R.id.tvMoneyDispaly);
        tvFlowerMoney = ViewHolder.init(this, R.id.tvFlowerMoney);
        tvFlagCount = ViewHolder.init(this, R.id.tvFlagCount);
        rlAliPay = ViewHolder.init(this, R.id.rlAliPay);
        rlWXPay = ViewHolder.init(this, R.id.rlWXPay);
        iv_selected_ali = ViewHolder.init(this, R.id.iv_selected_ali);
        iv_selected_wx = ViewHolder.init(this, R.id.iv_selected_wx);

        tvMyMoney = ViewHolder.init(this, R.id.tvMyMoney);
        llPay = ViewHolder.init(this, R.id.llPay);
        btnReduce.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnFlagReduce.setOnClickListener(this);
        btnFlagAdd.setOnClickListener(this);
        llOne.setOnClickListener(this);
        btn_thank.setOnClickListener(this);
        rlWXPay.setOnClickListener(this);
        rlAliPay.setOnClickListener(this);
        // Both item sections are always shown; the layout does not hide either one.
        llFlower.setVisibility(View.VISIBLE);
        llFlag.setVisibility(View.VISIBLE);
        // These two receivers resume the flow after the external payment app returns; each one
        // confirms the order with the server before the reward is posted.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("wx_pay_callback");
        registerLocalReceiver(updatePayWXCallback, myIntentFilter);
        IntentFilter myIntentFilter3 = new IntentFilter();
        myIntentFilter3.addAction("ali_pay_callback");
        registerLocalReceiver(updateAliPayCallback, myIntentFilter3);

        // These two receivers are the only route to requestPostData apart from the dialog's cancel
        // button, and either one ends the screen once the share report succeeds.
        IntentFilter myIntentFilter2 = new IntentFilter();
        myIntentFilter2.addAction("goto_thank");
        //注册广播
        registerLocalReceiver(mBroadcastReceiver, myIntentFilter2);
        IntentFilter myIntentFilter4 = new IntentFilter();
        myIntentFilter4.addAction("goto_progress_thank");
        //注册广播
        registerLocalReceiver(mBroadcastThsReceiver, myIntentFilter4);
        // The balance is fetched only once, here; without a network ownMoney stays 0 and every
        // thank goes through online payment.
        if (NetUtil.isNetworkAvailable(this))
            requestPostMoneyData(dataManager.readTempData("access_token"));
        else
            dataManager.showToast(R.string.NoSignalException);
    }

    /**
     * Empty because all setup, including receivers and the first request, happens in
     * initializeView.
     */
    @Override
    protected void initializeData() {

    }

    /**
     * All four receivers go through here so they only accept broadcasts from this app, using the
     * platform flag on API 33 and later.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 没有 RECEIVER_NOT_EXPORTED 的版本：只收持有本应用签名权限者(即本应用)发的广播
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Subclasses BootBroadcastReceiver and calls its onReceive first, then confirms the WeChat
     * order with a fixed success state of "1".
     */
    BroadcastReceiver updatePayWXCallback = new BootBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("wx_pay_callback")) {
                requestWXCallback(dataManager.readTempData("access_token"), orderNo, "1", "支付成功");
            }
        }
    };
    /**
     * Mirrors the WeChat receiver for Alipay; it sends the stored orderNo with state "1" to the
     * Alipay confirmation endpoint.
     */
    BroadcastReceiver updateAliPayCallback = new BootBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("ali_pay_callback")) {
                requestAlipayCallback(dataManager.readTempData("access_token"), orderNo, "1", "支付成功");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The four counter buttons all recompute limit the same way and refresh the item price,
        // count, total and points labels, then let checkMoney decide whether to show the payment
        // choice.
        switch (v.getId()) {
            case R.id.btnReduce:
                // A count may drop to 0 only while at least one 20-yuan item is chosen; otherwise
                // its floor is 1, so the selection never becomes empty.
                if (flagCount > 0) {
                    if (count == 0) {
                        dataManager.showToast("不能再减少了");
                        return;
                    }
                    count--;
                } else {
                    if (count == 1) {
                        dataManager.showToast("不能再减少了");
                        return;
                    }
                    count--;
                }
                // Example: count 2 and flagCount 1, after one reduce, give count 1, a 10-yuan
                // label, and limit 1*10 + 1*20 = 30.
                tvFlowerMoney.setText(10 * count + "元");
                tvCount.setText(count + "");
                limit = count * 10 + flagCount * 20;
                tvTotalMoney.setText(limit + "元");
                tvPinTai.setText(limit + "积分");
                checkMoney(limit);
                break;
            // Adding has no upper bound, so totals grow by 10 per tap.
            case R.id.btnAdd:
                count++;
                tvFlowerMoney.setText(10 * count + "元");
                tvCount.setText(count + "");
                limit = count * 10 + flagCount * 20;
                tvTotalMoney.setText(limit + "元");
                tvPinTai.setText(limit + "积分");
                checkMoney(limit);
                break;
            case R.id.btnFlagReduce:
                // Mirrors the rule above: flagCount may reach 0 only while count is above 0, so
                // starting from count 1 and flagCount 0 this reduce is refused.
                if (count > 0) {
                    if (flagCount == 0) {
                        dataManager.showToast("不能再减少了");
                        return;
                    }
                    flagCount--;
                } else {
                    if (flagCount == 1) {
                        dataManager.showToast("不能再减少了");
                        return;
                    }
                    flagCount--;
                }
                // Example: flagCount 2 reduced to 1 with count 0 shows 20 yuan and limit 0*10 +
                // 1*20 = 20.
                tvMoneyDispaly.setText(20 * flagCount + "元");
                tvFlagCount.setText(flagCount + "");
                limit = count * 10 + flagCount * 20;
                tvTotalMoney.setText(limit + "元");
                tvPinTai.setText(limit + "积分");
                checkMoney(limit);
                break;
            case R.id.btnFlagAdd:
                flagCount++;
                tvMoneyDispaly.setText(20 * flagCount + "元");
                tvFlagCount.setText(flagCount + "");
                limit = count * 10 + flagCount * 20;
                tvTotalMoney.setText(limit + "元");
                tvPinTai.setText(limit + "积分");
                checkMoney(limit);
                break;
            case R.id.rlAliPay:
                // Picking a row only sets payType, the matching static flag and the check mark;
                // nothing is charged until the thank button is pressed.
                Constants.Ali_THANK_PAY = true;
                payType = 1;
                iv_selected_ali.setVisibility(View.VISIBLE);
                iv_selected_wx.setVisibility(View.GONE);
                break;

            case R.id.rlWXPay:
                Constants.WX_THANK_PAY = true;
                payType = 2;
                iv_selected_ali.setVisibility(View.GONE);
                iv_selected_wx.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_thank:
                // limit is recomputed here so the amount is correct even if no counter was
                // touched, where it would still be the field default of 0.
                limit = count * 10 + flagCount * 20;
                // The whole total is recharged, not the shortfall. Example: balance 15 and total
                // 30 create an order for 30.
                if (ownMoney < limit) {
                    LogUtil.d("余额不足,使用在线支付");
                    if (payType == 1) {
                        LogUtil.d("支付宝支付");
                        //支付宝支付
                        Constants.Ali_THANK_PAY = true;
                        if (NetUtil.isNetworkAvailable((Activity) context))
                            requestPostOrderData(dataManager.readTempData("access_token"), limit + "");
                        else
                            dataManager.showToast(R.string.NoSignalException);
                    } else if (payType == 2) {
                        LogUtil.d("微信支付");
                        //微信支付
                        Constants.WX_THANK_PAY = true;
                        if (NetUtil.isNetworkAvailable((Activity) context))
                            requestPostWXOrderData(dataManager.readTempData("access_token"), limit + "");
                        else
                            dataManager.showToast(R.string.NoSignalException);
                    }

                } else {
                    // Disabled so repeated taps cannot post the reward twice; every outcome of
                    // requestRewardData enables it again.
                    btn_thank.setEnabled(false);
                    // Pays from the balance directly, passing the two counts as strings and
                    // "false" as the shared value.
                    requestRewardData(dataManager.readTempData("access_token"), questionID, limit + "", content, count + "", flagCount + "", "false");
                }
                break;
        }
    }

    /**
     * Shows the payment choice only when the balance cannot cover the total. Example: balance 25
     * with a total of 30 shows it, and a total of 20 hides it.
     */
    private void checkMoney(int limit) {
        if (ownMoney < limit) {
            llPay.setVisibility(View.VISIBLE);
            noMoney = true;
        } else {
            llPay.setVisibility(View.GONE);
            noMoney = false;
        }
    }

    /**
     * Posts the reward with rewardType fixed to "4" and rewardCount to "0". It is reached from the
     * thank button when the balance suffices, or after a recharge is confirmed, in which case
     * shared is "0".
     */
    private void requestRewardData(final String accessToken, String questionId, final String limit, String content,
                                   String flowers, String panents, final String shared) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("questionId", questionId);
        params.put("limit", limit);
        params.put("content", content);
        params.put("rewardType", "4");
        params.put("rewardCount", "0");
        params.put("flowers", flowers);
        params.put("panents", panents);
        params.put("shared", shared);
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/api/context/reward.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // A state of 1 means the reward was accepted; any other state passes the server
                // message to againLogin.
                if (response.getIntValue("state") == 1) {
                    Constants.WX_MONEY_SHARED = false;
                    Constants.WX_GOTO_THANK = false;
                    // Marks a successful result for the calling screen before the user picks share
                    // or cancel.
                    setResult(RESULT_OK);
                    btn_thank.setEnabled(true);
                    // The result field is parsed with fastjson into RewardResultModel, whose
                    // message and balance fill the toast and the balance label.
                    rewardResultModel = JSONObject.parseObject(response.getString("result"), RewardResultModel.class);
                    dataManager.showToast(rewardResultModel.getMessage() + "，" + "余额：" + rewardResultModel.getBalance() + "元");
                    tvMyMoney.setText(rewardResultModel.getBalance() + "元");
                    // The dialog cannot be dismissed, so the user must choose an option; only the
                    // cancel choice ends the screen directly, through requestPostData.
                    new AlertDialog(ThankActivity.this).builder().setMsg("答谢成功" + "\n" + "分享朋友圈可获得双倍积分")
                            .setCancelable(false)
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reports the reward as not shared (isSharedSuccess "0");
                                    // requestPostData then closes the screen.
                                    requestPostData(dataManager.readTempData("access_token"), "1", limit + "", "0");
                                }
                            }).setPositiveButton("分享", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets the flag before starting the share; the screen then stays open
                            // until a goto_thank or goto_progress_thank broadcast arrives.
                            Constants.WX_GOTO_THANK = true;
                            dataManager.wechatShareQuestion(1, iwxapi,
                                    questionID, digest, descrip);
                        }
                    }).show();
                } else {
                    btn_thank.setEnabled(true);
                    dataManager.againLogin(response.getString("message"), ThankActivity.this);
                }

            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d("咨询详情请求失败：" + error);
                // Only logs and re-enables the button, so the user can retry with the same
                // selection.
                btn_thank.setEnabled(true);
            }
        }, true);

    }


    /**
     * Creates a recharge order for the total, then hands the returned order number and amount to
     * AlipayUtil, which opens Alipay with the order's subject, description and notify address.
     */
    private void requestPostOrderData(final String accessToken, final String limit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("limit", limit);
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/money/context/recharge.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("订单生成成功，正在跳转支付宝");
                    // Saved in the field because the Alipay result arrives later through a
                    // broadcast, not through this callback.
                    orderNo = response.getJSONObject("result").getString("orderNo");
                    AlipayUtil.getInstance(ThankActivity.this).setOrderInformation(orderNo, limit,
                            "示例健康-用户充值", "示例健康患者端用户账户充值", "http://www.health-app.example/money/aliPayResponse.api").toAlipay();
                } else {
                    dataManager.againLogin(response.getString("message"), ThankActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }


    /**
     * Uses the same recharge endpoint as Alipay but adds payType "3", then starts WeChat Pay with
     * the returned order number and amount.
     */
    private void requestPostWXOrderData(final String accessToken, final String limit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("limit", limit);
        params.put("payType", "3");
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/money/context/recharge.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("订单生成成功，正在跳转微信支付");
                    orderNo = response.getJSONObject("result").getString("orderNo");
                    LogUtil.e("orderNo", orderNo);
                    WXPayUtil.getInstance(ThankActivity.this).startWXPay(orderNo, limit);
                } else {
                    dataManager.againLogin(response.getString("message"), ThankActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }


    /**
     * Confirms the Alipay order with the server. On state 1 it clears the Alipay flag, stores the
     * new accountLimit as remain_money and posts the reward from the current count, flagCount and
     * limit, so those values must not change between paying and confirming.
     */
    private void requestAlipayCallback(String accessToken, String orderNo, String state, String result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("orderNo", orderNo);
        params.put("state", state);
        params.put("result", result);
        LogUtil.d(TAG, "开始进行服务器回调");
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/money/context/clientResponse.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    LogUtil.d(TAG, "服务器返回支付成功");
                    Constants.Ali_THANK_PAY = false;
                    dataManager.saveTempData("remain_money", response.getJSONObject("result").getString("accountLimit"));
                    requestRewardData(dataManager.readTempData("access_token"), questionID, limit + "", content, count + "", flagCount + "", "0");
                } else {
                    LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功");
                    dataManager.againLogin(response.getString("message"), ThankActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功2");
                dataManager.showToast("请求失败");
            }
        }, false);
    }


    /**
     * WeChat counterpart of requestAlipayCallback, using the WeChat confirmation endpoint; on
     * success it clears WX_THANK_PAY, stores the balance and posts the reward the same way.
     */
    private void requestWXCallback(String accessToken, String orderNo, String state, String result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("orderNo", orderNo);
        params.put("state", state);
        params.put("result", result);
        LogUtil.d(TAG, "开始进行服务器回调");
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/money/context/wxPayClientResponse.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);

                if (response.getIntValue("state") == 1) {
                    LogUtil.d(TAG, "微信服务器返回支付成功");
                    Constants.WX_THANK_PAY = false;
                    dataManager.saveTempData("remain_money", response.getJSONObject("result").getString("accountLimit"));
                    requestRewardData(dataManager.readTempData("access_token"), questionID, limit + "", content, count + "", flagCount + "", "0");
                } else {
                    LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功");
                    dataManager.againLogin(response.getString("message"), ThankActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功2");
                dataManager.showToast("请求失败");
            }
        }, false);
    }


    /**
     * Reports the share outcome for this question, sending the share channel as trench, a fixed
     * type of "1" and the reward amount.
     */
    private void requestPostData(final String accessToken, String shareType, final String
            rewardMoney, final String isSharedSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("trench", shareType);
        params.put("questionId", questionID);
        params.put("type", "1");
        params.put("rewardMoney", rewardMoney);
        params.put("isSharedSuccess", isSharedSuccess);
        VolleyUtil.getIntance().httpPost(this, "https://www.health-app.example/api/context/share.api", params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // The screen closes when the report succeeds or the request errors; any
                        // other state leaves it open with no message.
                        if (response.getIntValue("state") == 1) {
                            if (isSharedSuccess.equals("1"))
                                dataManager.showToast("分享成功");
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        finish();
                    }
                }

                , true);
    }


    /**
     * Fetches the balance, stores it as remain_money, shows it and parses it into ownMoney; the
     * result string must be a number or Double.parseDouble throws.
     */
    private void requestPostMoneyData(String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.health-app.example/money/context/balance.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.saveTempData("remain_money", response.getString("result"));
                    tvMyMoney.setText(response.getString("result") + "元");
                    ownMoney = Double.parseDouble(response.getString("result"));
                    // Compares against 10, the starting total (one 10-yuan item), rather than
                    // against limit.
                    if (ownMoney < 10) {
                        llPay.setVisibility(View.VISIBLE);
                        noMoney = true;
                    } else {
                        llPay.setVisibility(View.GONE);
                        noMoney = false;
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, false);
    }


    /**
     * Reports the share as successful ("1"), which also shows a success toast before the screen
     * closes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("goto_thank")) { //判断广播的消息
                requestPostData(dataManager.readTempData("access_token"), "1", limit + "", "1");
            }
        }
    };
    /**
     * Reports the share as not completed ("0"), so no toast is shown, but the screen still closes
     * once the report succeeds.
     */
    private BroadcastReceiver mBroadcastThsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("goto_progress_thank")) { //判断广播的消息
                requestPostData(dataManager.readTempData("access_token"), "1", limit + "", "0");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters exactly the four receivers that initializeView registered; each is
        // registered once per instance.
        super.onDestroy();
        unregisterReceiver(updatePayWXCallback);
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(updateAliPayCallback);
        unregisterReceiver(mBroadcastThsReceiver);
        // The static flags outlive this screen, so they are reset here and the next screen does
        // not treat its events as part of this thank.
        Constants.WX_GOTO_THANK = false;
        // 离开答谢页后的支付(如充值)不再按答谢处理
        Constants.Ali_THANK_PAY = false;
        Constants.WX_THANK_PAY = false;
    }
}
