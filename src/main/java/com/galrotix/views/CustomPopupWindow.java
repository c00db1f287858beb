/*
 * Bottom popup that lets the user pick one of three preset reward amounts and pay it for a
 * question from the account balance. The constructor builds and wires the views, and show places
 * the popup at the screen bottom. setQuestionId and the callback should be set before the user
 * taps anything. The reward button posts token, question id, amount and a fixed thank-you note
 * through VolleyUtil, and the response leads to success with a callback, a recharge dialog, or
 * DataManager.againLogin. The custom-amount item closes the popup and hands off to
 * DeliverMoneyActivity instead.
 */
package com.galrotix.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.mine.AccountAddMoneyActivity;
import com.galrotix.activity.question.DeliverMoneyActivity;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertRechargeDialog;

import java.util.HashMap;

/**
 * 打赏弹窗：选择金额，从账户余额打赏医生。
 * 成功后回调 customPopupWindowUpdate(1)（咨询详情在回调里刷新并打开分享页）；余额不足时提示充值。
 * "任性赏"打开 DeliverMoneyActivity 自己输入金额。
 */
public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final String TAG = "CustomPopupWindow";
	// 可选的打赏金额(元)
	private static final String[] REWARD_MONEYS = {"5", "10", "20"};

	private Activity activity;
	private DataManager dataManager;
	private String questionId;
	/**
	 * Sent as the limit parameter. It starts at the first choice and only selectMoney replaces it,
	 * so it always holds one of REWARD_MONEYS.
	 */
	private String money = REWARD_MONEYS[0];
	/**
	 * Indexed in step with REWARD_MONEYS. The constructor fills exactly three entries, so the
	 * array and the three layout ids must stay the same length.
	 */
	private TextView[] tvMoneys = new TextView[REWARD_MONEYS.length];
	private Button btn_reward;
	private ICustomPopupWindowUpdateCallback callback;

	public CustomPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		dataManager = DataManager.getInstance(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.view_reward_popup, null);
		tvMoneys[0] = ViewHolder.init(view, R.id.tv_reward_one);
		tvMoneys[1] = ViewHolder.init(view, R.id.tv_reward_two);
		tvMoneys[2] = ViewHolder.init(view, R.id.tv_reward_three);
		for (int i = 0; i < tvMoneys.length; i++) {
			tvMoneys[i].setText(REWARD_MONEYS[i] + "元");
			tvMoneys[i].setOnClickListener(this);
		}
		btn_reward = ViewHolder.init(view, R.id.btn_reward);
		btn_reward.setOnClickListener(this);
		ViewHolder.init(view, R.id.tv_reward_cancel).setOnClickListener(this);
		ViewHolder.init(view, R.id.tv_reward_deliver).setOnClickListener(this);
		// Called after the listeners are set so the first amount shows highlighted, matching the
		// initial money value.
		selectMoney(0);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set, even a transparent one, because on older platforms
		// PopupWindow dismisses on outside touches only when it has one.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Must be set before the reward button or 任性赏 is tapped. A null id goes into the request
	 * params and the Intent as is.
	 */
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setICustomPopupWindowUpdateCallback(ICustomPopupWindowUpdateCallback callback) {
		this.callback = callback;
	}

	/**
	 * 在屏幕底部显示
	 */
	public void show(View anchor) {
		// Re-enabled on each show so the popup is usable again if it was dismissed while the
		// button was still disabled.
		btn_reward.setEnabled(true);
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_reward_one:
				selectMoney(0);
				break;
			case R.id.tv_reward_two:
				selectMoney(1);
				break;
			case R.id.tv_reward_three:
				selectMoney(2);
				break;
			case R.id.btn_reward:
				// Connectivity is checked first so nothing is posted offline. The token is read
				// from DataManager's temp data at tap time.
				if (NetUtil.isNetworkAvailable(activity)) {
					requestRewardData(dataManager.readTempData("access_token"), questionId, money, "感谢医生的专业及时回复");
				} else {
					dataManager.showToast(R.string.NoSignalException);
				}
				break;
			case R.id.tv_reward_cancel:
				dismiss();
				break;
			case R.id.tv_reward_deliver:
				// 任性赏：自己输入金额，结果(请求码4)回到弹窗所在的页面
				dismiss();
				Intent intent = new Intent(activity, DeliverMoneyActivity.class);
				intent.putExtra("questionId", questionId);
				activity.startActivityForResult(intent, 4);
				break;
			default:
				break;
		}
	}

	/**
	 * 选中一个金额，选中项红底白字
	 */
	private void selectMoney(int index) {
		// Example: index 1 sets money to "10" and paints only the second label red.
		money = REWARD_MONEYS[index];
		for (int i = 0; i < tvMoneys.length; i++) {
			tvMoneys[i].setBackgroundColor(i == index ? Color.parseColor("#E8413F") : Color.parseColor("#F4F4F4"));
			tvMoneys[i].setTextColor(i == index ? Color.WHITE : Color.parseColor("#333333"));
		}
	}

	/**
	 * 余额打赏，参数同任性赏(DeliverMoneyActivity)
	 */
	private void requestRewardData(String accessToken, String questionId, String limit, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("questionId", questionId);
		params.put("limit", limit);
		params.put("content", content);
		// Disabled until onResponseJson or onError re-enables it, so repeated taps cannot post the
		// same reward twice during one request.
		btn_reward.setEnabled(false);
		VolleyUtil.getIntance().httpPost(activity, "https://www.medapp.example/api/context/reward.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				btn_reward.setEnabled(true);
				// result 为对象时带 message/balance
				JSONObject result = response.get("result") instanceof JSONObject ? response.getJSONObject("result") : null;
				// When result carries a message, it replaces the top-level one. The balance is
				// stored under remain_money whatever the state, so the cached balance also follows
				// the server on failure.
				String message = response.getString("message");
				if (result != null && result.getString("message") != null) {
					message = result.getString("message");
				}
				if (result != null && result.getString("balance") != null) {
					dataManager.saveTempData("remain_money", result.getString("balance"));
				}
				// getIntValue gives 0 when state is missing, so only an explicit 1 counts as
				// success.
				if (response.getIntValue("state") == 1) {
					dataManager.showToast("打赏成功");
					dismiss();
					if (callback != null) {
						callback.customPopupWindowUpdate(1);
					}
				} else if (message != null && message.contains("余额不足")) {
					dismiss();
					// Example: message 余额不足 with balance 3.00 shows 余额不足，当前余额：3.00元. Without a
					// balance, only the message is shown.
					String balance = result == null ? null : result.getString("balance");
					new AlertRechargeDialog(activity).builder()
							.setMsg(balance == null ? message : message + "，当前余额：" + balance + "元")
							.setPositiveButton("", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.startActivity(new Intent(activity, AccountAddMoneyActivity.class));
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				} else {
					// Any other failure passes the top-level message, not the one from result, to
					// againLogin.
					dataManager.againLogin(response.getString("message"), activity);
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				btn_reward.setEnabled(true);
				LogUtil.d(TAG, "打赏请求失败：" + error);
				dataManager.showToast("请求失败");
			}
		}, true);
	}

	/**
	 * Implemented by the screen that hosts the popup. This class only ever passes state 1.
	 */
	public interface ICustomPopupWindowUpdateCallback {
		void customPopupWindowUpdate(int state);
	}
}
