/*
 * Skeleton activity. It sets the activity_mine_fma layout, runs navigation, view and data setup in
 * that order, and titles the navigation bar. Its click handler's switch has only a default branch,
 * and view and data setup are empty. requestDoctorDetailData posts an access token and a doctor
 * id, calls initializeData again when the response state is 1, and only logs errors.
 */
package com.galrotix.activity.base;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;

import java.util.HashMap;

public class DemoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecommendUsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_fma);
        initializeNavigation();
        initializeView();
        initializeData();
    }
    
    @Override
    protected void initializeNavigation() {
        // Sets up the base navigation views first, so nav_title exists before its text is set.
        super.initializeNavigation();
        nav_title.setText("推荐我们");
    }
    
    @Override
    protected void initializeView() {
        
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    /**
     * 发送获取详情的请求
     */
    private void requestDoctorDetailData(String accessToken, String doctorId) {
        // Both values go into the POST body under the keys the detail endpoint reads.
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);
        VolleyUtil.getIntance().httpPost(context, "https://www.consult-app.example/api/context/doctorDetail.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Only a state of 1 counts as success; any other state is dropped without a
                // message.
                if (response.getIntValue("state") == 1) {
                    initializeData();
                }

            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d("咨询详情请求失败：" + error);
            }
        }, false);
    }
}
