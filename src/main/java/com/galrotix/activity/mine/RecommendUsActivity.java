/*
 * Shows a single row that opens an action sheet for sharing to WeChat, either to the moments feed
 * or to one friend. The WeChat API handle is created in onCreate, before any click can reach it.
 * Both sheet items hand that handle to dataManager.wechatShare together with a fixed title.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class RecommendUsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RecommendUsActivity";
	private IWXAPI iwxapi;
	private LinearLayout llRecomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_recomment);
		// The handle is built from the application context rather than the activity; the last
		// argument asks the SDK to check the app signature.
		iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("推荐我们");
	}

	@Override
	protected void initializeView() {
		llRecomment = ViewHolder.init(this, R.id.llRecomment);
		llRecomment.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llRecomment:
				// setCancelable(false) and setCanceledOnTouchOutside(false) stop back presses and
				// outside touches from closing the sheet.
				new ActionSheetDialog(RecommendUsActivity.this)
						.builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("分享到微信朋友圈", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The moments item passes 1 as the share target, and the friend
								// item below passes 0.
								dataManager.wechatShare(1, iwxapi, "彩虹医生");
							}
						})
						.addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										dataManager.wechatShare(0, iwxapi, "彩虹医生");
									}
								}).show();
				break;
			default:
				break;
		}

	}

}
