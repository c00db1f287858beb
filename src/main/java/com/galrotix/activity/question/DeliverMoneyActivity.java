/*
 * Lets the user reward a question with an amount and a message. The button handler validates the
 * amount and, when the device is online, posts it with the question id taken from the intent. A
 * successful reply confirms the reward and finishes with RESULT_OK. An insufficient-balance reply
 * offers a recharge dialog, and any other reply goes to the re-login handler. In both balance
 * cases the returned balance is stored under remain_money.
 */
package com.galrotix.activity.question;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.activity.mine.AccountAddMoneyActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertRechargeDialog;

import java.util.HashMap;

public class DeliverMoneyActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "DeliverMoneyActivity";

    private EditText et_money,et_description;
    private Button btn_apply;

    private String money,description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliver_money_layout);

        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("任性赏");

        btn_apply = ViewHolder.init(this,R.id.btn_apply);
        et_money = ViewHolder.init(this,R.id.et_money);
        et_description = ViewHolder.init(this,R.id.et_description);

        btn_apply.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_apply:
                money = et_money.getText().toString().trim();
                description = et_description.getText().toString().trim();
                if (StringUtil.isBlank(money)){
                    dataManager.showToast("请输入打赏金额");
                } else if (!money.matches("\\d+\\.?\\d*|\\.\\d+")){
                    dataManager.showToast("请输入正确的打赏金额");
                } else if (Double.parseDouble(money) < 25){
                    dataManager.showToast("打赏金额不能低于25元");
                } else {
                    if (NetUtil.isNetworkAvailable((Activity)context)){
                        requestPostRewardData(dataManager.readTempData("access_token"),getIntent().getStringExtra("questionId"),money,description);
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                }
                break;
        }
    }

    /**
     * The trimmed amount string is sent as limit and the description as content, both exactly as
     * typed.
     */
    private void requestPostRewardData(String accessToken,String questionId,String limit,String content){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken",accessToken);
        params.put("questionId",questionId);
        params.put("limit",limit);
        params.put("content",content);
        VolleyUtil.getIntance().httpPost(context, "https://www.qa-health.example/api/context/reward.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1){
                    dataManager.showToast("打赏成功");
                    dataManager.saveTempData("remain_money",response.getJSONObject("result").getString("balance"));
                    setResult(RESULT_OK);
                    DeliverMoneyActivity.this.finish();
                } else if (response.getIntValue("state") == 0 && response.getJSONObject("result").getString("message").equals("余额不足")){// 余额不足
                    dataManager.saveTempData("remain_money",response.getJSONObject("result").getString("balance"));
                    // The positive button opens the recharge screen and the negative button does
                    // nothing beyond closing the dialog. In both cases this activity stays open.
                    new AlertRechargeDialog(context).builder()
                            .setMsg("您的账户余额不足，将无法完成打赏，请充值!")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DeliverMoneyActivity.this.gotoActivity(AccountAddMoneyActivity.class);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    dataManager.againLogin(response.getString("message"), DeliverMoneyActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }
}
