/*
 * Shows a fixed points explanation page from its layout, with only the title set in code. It also
 * holds a request helper that posts an access token and a doctor id to the doctor detail endpoint.
 * That helper calls initializeData on a state of 1 and logs the error text on failure.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;

import java.util.HashMap;

public class ScoreIntroduceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RecommendUsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_score_introduce);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("积分说明");
	}

	@Override
	protected void initializeView() {

	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so every click is ignored.
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * 医生详情
	 * @param accessToken
	 * @param doctorId
	 */
	private void requestDoctorDetailData( final String accessToken, final String doctorId ){
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		params.put("doctorId", doctorId);
		VolleyUtil.getIntance().httpPost(context, "https://api.clinic.example/api/context/doctorDetail.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// Only state 1 triggers initializeData; any other state is dropped silently.
				if( response.getIntValue("state")==1 ){
					initializeData();
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				// Failure is only logged through LogUtil.d, with the error text appended.
				LogUtil.d("咨询详情请求失败："+error);
			}
		}, false);
	}

}
