/*
 * Collects free-text feedback and posts it with the user's token and stored user name. The button
 * handler checks the trimmed text for blank input, then for emoji, then for network availability,
 * and sends only when all three checks pass. A successful reply thanks the user and closes the
 * screen.
 */
package com.galrotix.activity.mine;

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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "FeedbackActivity";

	private Button btn_apply;
	private EditText et_description;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}
	
	@Override
	protected void initializeNavigation()
	{
		super.initializeNavigation();
		nav_title.setText("吐槽有赏");
	}

	@Override
	protected void initializeView()
	{
		btn_apply = ViewHolder.init(FeedbackActivity.this, R.id.btn_apply);
		et_description = ViewHolder.init(FeedbackActivity.this, R.id.et_description);
		
		btn_apply.setOnClickListener(this);
	} 

	@Override
	protected void initializeData()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_apply:
				// Each check re-reads and trims the field, so leading and trailing spaces are
				// neither counted as content nor sent.
				if (StringUtil.isBlank(et_description.getText().toString().trim()))
				{
					dataManager.showToast("请输入反馈内容");
				}else if(StringUtil.containsEmoji(et_description.getText().toString().trim()))
				{
					dataManager.showToast("不支持emoji表情");
				} else
				{
					if (NetUtil.isNetworkAvailable((Activity) context))
					{
						requestPostData(dataManager.readTempData("access_token"), et_description.getText().toString().trim(), dataManager.readTempData("user_name"));
					} else
					{
						dataManager.showToast(R.string.NoSignalException);
					}
				}
				break;
		}
	}

	private void requestPostData(String accessToken,String content,String username)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("content", content);
		params.put("username", username);

		VolleyUtil.getIntance().httpPost(context, "https://www.health-portal.example/api/context/feedback.api", params, new HttpListener()
		{
			@Override
			public void onResponseJson(JSONObject response)
			{
				super.onResponseJson(response);
				// Only state 1 counts as success; any other state goes through the re-login path
				// with the server's message.
				if (response.getIntValue("state") == 1)
				{
					dataManager.showToast("非常感谢您的反馈，我们将在将来的工作中采纳您的意见，也希望您能继续支持晨光医疗。");
					finish();
				} else
				{
					dataManager.againLogin(response.getString("message"), FeedbackActivity.this);
				}
			}

			@Override
			public void onError(String error)
			{
				super.onError(error);
				// A failed request leaves the screen open with the typed text, so the user can tap
				// submit again.
				dataManager.showToast("请求失败");
			}
		}, true);
	}
}
