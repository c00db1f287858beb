/*
 * Lets the user set a new password for a phone number. The phone field is filled from the stored
 * "user_name", the input is checked on the device, and a POST sends the phone and the new password
 * to the server. The server's message is shown as a toast in every case, and the screen closes
 * only when the response reports state 1. The setup follows BaseActivity's order: content view,
 * navigation bar, views, then data.
 */
package com.galrotix.activity.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

/**
 * 忘记密码：手机号与新密码
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_password;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_layout);
        // Must run after setContentView and before initializeView, because initializeView writes
        // to nav_title, which is bound here.
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("忘记密码");
        et_phone = ViewHolder.init(this, R.id.et_phone);
        et_password = ViewHolder.init(this, R.id.et_password);
        btn_submit = ViewHolder.init(this, R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
        // Fills the field with the phone number that a successful login stored under "user_name".
        et_phone.setText(dataManager.readTempData("user_name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Both values are trimmed before the checks below, so leading and trailing spaces
                // are never sent.
                String phone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (StringUtil.isBlank(phone)) {
                    dataManager.showToast("请输入手机号");
                } else if (StringUtil.isBlank(password)) {
                    dataManager.showToast("请输入新密码");
                } else if (NetUtil.isNetworkAvailable((Activity) context)) {
                    requestResetData(phone, password);
                } else {
                    dataManager.showToast(R.string.NoSignalException);
                }
                break;
            default:
                break;
        }
    }

    private void requestResetData(String phone, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/resetPassword.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // The message is shown whatever the state, so the server's text serves as both the
                // success and the failure notice.
                dataManager.showToast(response.getString("message"));
                // Only state 1 closes the screen, which returns to the one that opened it. When it
                // was opened from LoginActivity's link, that is the login screen.
                if (response.getIntValue("state") == 1) {
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // A failed request shows a generic toast and leaves the screen open, so the user
                // can try again.
                dataManager.showToast("请求失败");
            }
        }, true);
    }
}
