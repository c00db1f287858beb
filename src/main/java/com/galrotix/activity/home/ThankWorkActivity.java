/*
 * Lets the user send thank-you text for the question whose id arrives in the "questionid" intent
 * extra. The button click checks the text and posts it with the access token, reward type "1" and
 * shared "false". The button stays disabled while a request is pending and is re-enabled on every
 * response and error path. A state of 1 returns `RESULT_OK` and closes the screen; other states go
 * to the re-login handler with the server message.
 */
package com.galrotix.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.bean.RewardResultModel;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

/**
 * 名称：答谢
 */

public class ThankWorkActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG=ThankWorkActivity.class.getSimpleName();
	private String questionID;
	private EditText etContent;
	private Button btn_thank;
	private RewardResultModel rewardResultModel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_thank_word);
		questionID =getIntent().getStringExtra("questionid");
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("答谢");
		nav_right.setVisibility(View.GONE);
	}

	@Override
	protected void initializeView() {
		btn_thank= ViewHolder.init(this,R.id.btn_thank);
		etContent= ViewHolder.init(this,R.id.etContent);
		btn_thank.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_thank:
				// Disabling comes first so repeated taps cannot send a second request; each early
				// return and each callback turns it back on.
				btn_thank.setEnabled(false);
				String content=etContent.getText().toString().trim();
				// Text that trims to empty shows a toast and sends nothing.
				if(TextUtils.isEmpty(content)){
					dataManager.showToast("请输入答谢内容");
					btn_thank.setEnabled(true);
					return;
				}
				requestRewardData(dataManager.readTempData("access_token"),questionID,content,"false");
				break;
			default:
				break;
		}
	}

	/**
	 * 答谢
	 */
	private void requestRewardData(String access_token, String questionId, String content, String shared){
		HashMap<String, String> params = new HashMap<>();
        params.put("accessToken" , access_token);
        params.put("questionId", questionId);
		params.put("content", content);
		params.put("rewardType", "1");
        params.put("shared", shared);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/reward.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
				if(response.getIntValue("state") == 1){
					// The caller receives `RESULT_OK` only on state 1, just before the screen
					// closes.
					setResult(RESULT_OK);
					btn_thank.setEnabled(true);
					rewardResultModel = JSONObject.parseObject(response.getString("result"), RewardResultModel.class);
					dataManager.showToast("答谢成功");
					finish();
				}else if(response.getIntValue("state") == 0){
					btn_thank.setEnabled(true);
					dataManager.againLogin(response.getString("message") ,ThankWorkActivity.this);
					rewardResultModel = JSONObject.parseObject(response.getString("result"), RewardResultModel.class);
					if(rewardResultModel != null){
						dataManager.showToast(rewardResultModel.getMessage());
					}
				}else {
					btn_thank.setEnabled(true);
					dataManager.againLogin(response.getString("message") ,ThankWorkActivity.this);
				}
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtil.d("咨询详情请求失败：" + error);
                // On network errors the screen stays open with its text so the user can tap again.
                btn_thank.setEnabled(true);
            }
        },true);
	}

}
