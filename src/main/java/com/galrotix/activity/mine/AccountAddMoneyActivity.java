/*
 * Lets the user recharge the account: they pick an amount from three radio buttons, pick Alipay or
 * WeChat Pay on SelectPayActivity, and the button asks the server for an order and hands it to the
 * matching payment helper. The order number from that reply is kept in orderNo and is shared with
 * the later confirmation calls. Alipay success comes back through update(), and WeChat success
 * through a local "wx_callback" broadcast. Each one posts the order number to the server, and on
 * success it stores and shows the new balance. The broadcast receiver is registered in
 * initializeView and unregistered in onDestroy.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.alipay.AlipayUtil;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.wxpay.WXPayUtil;
import com.umeng.message.BootBroadcastReceiver;

import java.util.HashMap;

/**
 * 账户--充值界面
 *
 */
public class AccountAddMoneyActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AlipayUtil.IAlipaySuccessCallback {
    private static final String TAG = "AccountAddMoneyActivity";
    private TextView tv_pay_money;
    /**
     * The amount in yuan. It starts at 50 to match the preselected 50 button and the "50元" text
     * from initializeData, and it is sent as the "limit" string.
     */
    private int pay_money = 50;
    private Button btn_alipay;
    private TextView tv_user_name, tv_balance_money;
    /**
     * Set by each order reply and read by both confirmation paths; it is null until an order reply
     * has arrived, and a second order overwrites it.
     */
    private String orderNo;

    private RadioButton rb_select_50;
    private RadioButton rb_select_100;
    private RadioButton rb_select_200;
    private RadioGroup rb_select_group;
    /**
     * Only onActivityResult changes this, and only to 1 or 3; the pay button acts on just these
     * two values.
     */
    private int pay_way = 1; // 1 支付宝 3 微信
    private RelativeLayout rl_select_pay_type;
    private TextView tvPayWay;

    /**
     * 微信支付成功回调
     */
    BroadcastReceiver updateWXCallback = new BootBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("wx_callback")) {
                requestWXCallback(dataManager.readTempData("access_token"), orderNo, "1", "支付成功");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_add_money_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("账户充值");

        rb_select_group = ViewHolder.init(this, R.id.rb_select_group);
        rb_select_50 = ViewHolder.init(this, R.id.rb_select_50);
        rb_select_100 = ViewHolder.init(this, R.id.rb_select_100);
        rb_select_200 = ViewHolder.init(this, R.id.rb_select_200);
        tvPayWay = ViewHolder.init(this, R.id.tvPayWay);

        tv_user_name = ViewHolder.init(this, R.id.tv_user_name);
        tv_pay_money = ViewHolder.init(this, R.id.tv_pay_money);
        tv_balance_money = ViewHolder.init(this, R.id.tv_balance_money);
        // setSelected sets the view's selected state, which is separate from the RadioGroup's
        // checked state; onCheckedChanged keeps exactly one button selected from then on.
        rb_select_50.setSelected(true);
        btn_alipay = ViewHolder.init(this, R.id.btn_alipay);
        btn_alipay.setOnClickListener(this);

        rl_select_pay_type = ViewHolder.init(this, R.id.rl_select_pay_type);
        rl_select_pay_type.setOnClickListener(this);

        rb_select_group.setOnCheckedChangeListener(this);
        // Registers this activity as the success callback on the Alipay helper instance, so
        // update() runs once an Alipay payment succeeds.
        AlipayUtil.getInstance(this).setIAlipaySuccessCallback(this);

        //注册微信支付的广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("wx_callback");
        // 只收本应用发的广播：13 起用 RECEIVER_NOT_EXPORTED，之前用只有本应用持有的签名权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateWXCallback, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateWXCallback, myIntentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    @Override
    protected void initializeData() {
        tv_user_name.setText(dataManager.readTempData("user_name"));
        // Shows the balance that the account center saved under "remain_money".
        tv_balance_money.setText("账户余额：" + dataManager.readTempData("remain_money") + "元");
        tv_pay_money.setText(50 + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_pay_type:
                // Request code 7 is the one onActivityResult checks to read the chosen pay way.
                gotoActivityForResult(SelectPayActivity.class, 7);
                break;
            case R.id.btn_alipay:
                // The two checks are separate ifs, but pay_way holds one value, so at most one
                // order request is sent; each checks the network first and shows a no-signal toast
                // otherwise.
                if (pay_way == 1) {
                    if (NetUtil.isNetworkAvailable((Activity) context)) {
                        // The amount goes as a decimal string; for example, 100 becomes "100".
                        requestPostOrderData(dataManager.readTempData("access_token"), pay_money + "");
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                }
                if (pay_way == 3) {
                    if (NetUtil.isNetworkAvailable((Activity) context)) {
                        requestPostWXOrderData(dataManager.readTempData("access_token"), pay_money + "");
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择单选 RadioButton
     * 选择充值金额
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every button is cleared first, and the checked one is then marked. For example, checking
        // the 100 button sets pay_money to 100 and shows "100元".
        rb_select_50.setSelected(false);
        rb_select_100.setSelected(false);
        rb_select_200.setSelected(false);
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_select_50:
                rb_select_50.setSelected(true);
                tv_pay_money.setText("50元");
                pay_money = 50;
                break;
            case R.id.rb_select_100:
                rb_select_100.setSelected(true);
                tv_pay_money.setText("100元");
                pay_money = 100;
                break;
            case R.id.rb_select_200:
                rb_select_200.setSelected(true);
                tv_pay_money.setText("200元");
                pay_money = 200;
                break;
            // An unknown id leaves all three buttons unselected and keeps the previous amount.
            default:

                break;
        }
    }

    /**
     * 支付方式回调
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                // A missing "pay" extra gives 0, which matches neither branch and so keeps the
                // current pay way; results that are not RESULT_OK are ignored.
                int pay = data.getIntExtra("pay", 0);
                if (pay == 1) {//支付宝充值
                    pay_way = 1;
                    tvPayWay.setText("支付宝充值");
                }
                if (pay == 3) {//微信充值
                    pay_way = 3;
                    tvPayWay.setText("微信充值");
                }
            }
        }
    }

    /**
     * 点击充值按钮
     * 请求服务器 并且 生成订单信息
     */
    private void requestPostOrderData(String accessToken, final String limit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("limit", limit);
        VolleyUtil.getIntance().httpPost(context, "https://www.api.example/money/context/recharge.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Any state other than 1 is passed to againLogin with the server message.
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("订单生成成功，正在跳转支付宝");
                    // This is kept in the field so that update() can confirm this same order after
                    // Alipay returns.
                    orderNo = response.getJSONObject("result").getString("orderNo");
                    //跳转到支付宝支付
                    AlipayUtil.getInstance(AccountAddMoneyActivity.this).
                            setOrderInformation(
                                    orderNo,
                                    limit,
                                    "彩虹育儿-用户充值",
                                    "彩虹育儿患者端用户账户充值",
                                    "http://www.api.example/money/aliPayResponse.api")//服务器回调地址放到这里
                            .toAlipay();
                } else {
                    dataManager.againLogin(response.getString("message"), AccountAddMoneyActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }

    private void requestPostWXOrderData(String accessToken, final String limit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("limit", limit);
        // payType "3" matches the WeChat pay_way code, and only this request sends it; the Alipay
        // request leaves it out.
        params.put("payType", "3");
        VolleyUtil.getIntance().httpPost(context, "https://www.api.example/money/context/recharge.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    dataManager.showToast("订单生成成功，正在跳转微信支付");
                    orderNo = response.getJSONObject("result").getString("orderNo");
                    LogUtil.e("orderNo", orderNo);
                    //跳转到微信支付
                    WXPayUtil.getInstance(AccountAddMoneyActivity.this).startWXPay(orderNo, limit);
                } else {
                    dataManager.againLogin(response.getString("message"), AccountAddMoneyActivity.this);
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
     * 支付宝支付成功后  对服务器进行回调
     */
    private void requestAlipayCallback(String accessToken, String orderNo, String state, String result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("orderNo", orderNo);
        params.put("state", state);
        params.put("result", result);

        LogUtil.d(TAG, "开始进行服务器回调");
        VolleyUtil.getIntance().httpPost(context, "https://www.api.example/money/context/clientResponse.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    LogUtil.d(TAG, "服务器返回支付成功");
                    // The reply carries the new accountLimit. It is saved under the same key that
                    // the account center writes, then shown right away.
                    dataManager.saveTempData("remain_money", response.getJSONObject("result").getString("accountLimit"));
                    tv_balance_money.setText("账户余额：" + dataManager.readTempData("remain_money") + "元");
                } else {
                    LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功");
                    dataManager.againLogin(response.getString("message"), AccountAddMoneyActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功2");
            }
        }, false);
    }


    /**
     * 微信支付成功后  对服务器进行回调
     */
    private void requestWXCallback(String accessToken, String orderNo, String state, String result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("orderNo", orderNo);
        params.put("state", state);
        params.put("result", result);

        LogUtil.d(TAG, "开始进行服务器回调");
        // This uses the same parameters and reply handling as the Alipay confirmation, but posts
        // to the WeChat confirmation endpoint.
        VolleyUtil.getIntance().httpPost(context, "https://www.api.example/money/context/wxPayClientResponse.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    LogUtil.d(TAG, "微信服务器返回支付成功");
                    dataManager.saveTempData("remain_money", response.getJSONObject("result").getString("accountLimit"));
                    tv_balance_money.setText("账户余额：" + dataManager.readTempData("remain_money") + "元");
                } else {
                    LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功");
                    dataManager.againLogin(response.getString("message"), AccountAddMoneyActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d(TAG, "服务器返回支付失败 但其实已经支付成功2");
            }
        }, false);
    }


    /**
     * 支付成功回调
     */
    @Override
    public void update() {
        // Confirms the orderNo from the most recent order reply.
        requestAlipayCallback(dataManager.readTempData("access_token"), orderNo, "1", "支付成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with the registration in initializeView so that the receiver does not
        // outlive the activity.
        unregisterReceiver(updateWXCallback);
    }
}
