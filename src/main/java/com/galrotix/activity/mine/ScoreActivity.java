/*
 * Shows the user's points balance and links to the points history, the points explanation and the
 * exchange order screen. The balance is fetched in onResume rather than onCreate, so it is fetched
 * again each time the screen comes back to the front, for example after an exchange. Clicks on the
 * two rows and the button go through one onClick switch on the view id.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RecommendUsActivity";

	private LinearLayout llScoreDetail;
	private LinearLayout llScoreIntroduce;
	private ListView lvExchange;
	private Button btnConvert;
	private TextView tvScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_score);

		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("积分兑换");
	}

	@Override
	protected void initializeView() {
		llScoreDetail = ViewHolder.init(this, R.id.llScoreDetail);
		llScoreDetail.setOnClickListener(this);
		llScoreIntroduce = ViewHolder.init(this, R.id.llScoreIntroduce);
		llScoreIntroduce.setOnClickListener(this);
		btnConvert = ViewHolder.init(this, R.id.btnConvert);
		tvScore = ViewHolder.init(this, R.id.tvScore);
		// btnConvert uses the same listener as the two rows.
		btnConvert.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network no request is sent; a toast is shown and tvScore keeps whatever it
		// showed before.
		if (NetUtil.isNetworkAvailable((Activity) context)) {
			// The token is read from dataManager's temporary store under "access_token" on every
			// resume, not cached in a field.
			requestScoreData(dataManager.readTempData("access_token"));
		} else {
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llScoreDetail:
				gotoActivity(ScoreDetailActivity.class);
				break;
			case R.id.llScoreIntroduce:
				gotoActivity(ScoreIntroduceActivity.class);
				break;
			case R.id.btnConvert:
				// The exchange button opens the order form, and the balance is refreshed in
				// onResume when the user returns.
				gotoActivity(OrderAddActivity.class);
				break;
			default:
				break;
		}

	}


	/**
	 * 获取积分总和
	 * @param accessToken
	 */
	private void requestScoreData( final String accessToken ){
		// Only the access token is sent; the server replies with a state and, on success, the
		// balance in result.
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(context, "https://api.clinic.example/money/context/integralBalance.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// Any state other than 1 leaves the displayed balance unchanged, and errors are
				// left to the HttpListener default.
				if( response.getIntValue("state")==1 ){
					// result is shown as the server sends it, without being parsed as a number.
					tvScore.setText(response.getString("result"));
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
			}
		}, true);
	}

}
