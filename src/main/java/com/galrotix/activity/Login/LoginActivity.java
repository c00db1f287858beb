/*
 * Signs the user in with a phone number and a password. After the same checks as the reset screen,
 * a POST goes to the login API. On state 1 the token and profile fields from "result" are stored
 * through DataManager, including "user_name", which both login screens read back to fill in the
 * phone. If a caller started this screen for a result, it gets RESULT_OK; otherwise the home
 * drawer opens. In both cases the login screen then finishes. The forget link opens
 * ForgetActivity.
 */
package com.galrotix.activity.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

/**
 * 登录：手机号与密码，成功后保存登录信息；为结果打开时返回 RESULT_OK，否则进入首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_password;
    private Button btn_login;
    private TextView tv_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("登录");
        et_phone = ViewHolder.init(this, R.id.et_phone);
        et_password = ViewHolder.init(this, R.id.et_password);
        btn_login = ViewHolder.init(this, R.id.btn_login);
        tv_forget = ViewHolder.init(this, R.id.tv_forget);
        btn_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
        // 重新登录时保留了手机号
        et_phone.setText(dataManager.readTempData("user_name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Trimmed before the blank checks, so the values sent to the server have no
                // surrounding spaces.
                String phone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    dataManager.showToast("请输入手机号");
                } else if (StringUtil.isBlank(password)) {
                    dataManager.showToast("请输入密码");
                } else if (NetUtil.isNetworkAvailable((Activity) context)) {
                    requestLoginData(phone, password);
                } else {
                    dataManager.showToast(R.string.NoSignalException);
                }
                break;
            case R.id.tv_forget:
                // The login screen stays on the back stack, so when ForgetActivity finishes after
                // a reset, the user comes back here.
                gotoActivity(ForgetActivity.class);
                break;
            default:
                break;
        }
    }

    private void requestLoginData(String phone, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/login.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Only state 1 counts as success. Any other value shows the server's message and
                // keeps the screen open for another try.
                if (response.getIntValue("state") == 1) {
                    JSONObject result = response.getJSONObject("result");
                    // These keys are the stored session: "access_token" plus profile fields. Each
                    // string is saved as returned, and this code does not check any of them for
                    // null.
                    dataManager.saveTempData("access_token", result.getString("accessToken"));
                    dataManager.saveTempData("user_name", result.getString("userName"));
                    dataManager.saveTempData("real_name", result.getString("realName"));
                    dataManager.saveTempData("head_img", result.getString("headImg"));
                    dataManager.saveTempData("sex", result.getString("sex"));
                    // getCallingActivity is non-null only when this screen was started with
                    // startActivityForResult, for example through gotoActivityForResult. In that
                    // case the caller decides what happens next, so the home screen is not opened
                    // again.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                    } else {
                        gotoActivity(HomeDrawerActivity.class);
                    }
                    // Finishing in both branches takes login off the back stack, so pressing Back
                    // from home does not return to it.
                    finish();
                } else {
                    dataManager.showToast(response.getString("message"));
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // Network or request errors show a generic toast, and the fields keep what the
                // user typed.
                dataManager.showToast("请求失败");
            }
        }, true);
    }
}
