/*
 * Hosts the home screen: a drawer layout whose content frame holds the main home fragment and
 * whose start-side drawer holds the menu fragment, both given this activity as their callback so
 * either can open or close the drawer through drawerShowOrHide. On creation it starts the update
 * check, the push agent and WeChat API registration. It also listens for the goto_record broadcast
 * to open the record screen, and forwards a push_type_id extra to the message screen.
 */
package com.galrotix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.galrotix.R;
import com.galrotix.activity.Record.RecordActivity;
import com.galrotix.activity.base.BaseFragmentActivity;
import com.galrotix.activity.home.HomeMainFragment;
import com.galrotix.activity.mine.MessageActivity;
import com.galrotix.callback.IDrawerShowOrHideCallback;
import com.galrotix.factory.FragmentFactory;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class HomeDrawerActivity extends BaseFragmentActivity implements IDrawerShowOrHideCallback{

	private static final String TAG = "HomeActivity";
	private DrawerLayout drawer_frame;

	private long mExitTime;
	private HomeMainFragment mHomeMainFragment;
	private MenuDrawerFragment mMenuDrawerFragment;
	private IWXAPI iwxapi;
	private PushAgent mPushAgent;
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it posts to the
	 * main thread's looper; the registration callback uses it to run updateStatus there.
	 */
	public Handler handler = new Handler();
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(HomeDrawerActivity.this);
		
		mPushAgent = PushAgent.getInstance(HomeDrawerActivity.this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		
		iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		
		initializeView();
		// Paired with the unregister in onDestroy, so the receiver stays active for the whole life
		// of the activity, not only while it is in front.
		registerReceiver(gotoRecordReceiver, new IntentFilter("goto_record"));
		
		// Only a non-blank push_type_id opens the message screen, passing the same value on; a
		// normal launch without the extra shows just the home screen.
		if(!StringUtil.isBlank(getIntent().getStringExtra("push_type_id"))) {
			Intent i = new Intent(context, MessageActivity.class);
			i.putExtra("push_type_id", getIntent().getStringExtra("push_type_id"));
			startActivity(i);
		}
	}

	private void initializeView() {
		drawer_frame = ViewHolder.init(this, R.id.drawer_frame);
		
		// 每个首页用新的碎片：登录或保存资料后打开的首页，上一个首页可能还没销毁
		FragmentFactory.instance = null;
		mHomeMainFragment = FragmentFactory.createFragment(FragmentFactory.FragmentFactoryType.HOME);
		mMenuDrawerFragment = FragmentFactory.createFragment(FragmentFactory.FragmentFactoryType.MENU_DRAWER);
		// The drawer listener installed here touches the menu fragment's icon views, which exist
		// only after that fragment's onCreateView has run.
		mMenuDrawerFragment.setDrawerLayout(drawer_frame);
		mHomeMainFragment.setIDrawerShowOrHideCallback(this);
		mMenuDrawerFragment.setIDrawerShowOrHideCallback(this);
		FragmentTransaction mFragmentTransaction = this.getSupportFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.content_frame, mHomeMainFragment);
		mFragmentTransaction.replace(R.id.left_drawer, mMenuDrawerFragment);
		// Allowing state loss lets this commit go through even if the activity's state has already
		// been saved.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void drawerShowOrHide(int state) {
		// Only 1 opens the start drawer; 0, as the menu rows send, or any other value closes it.
		if(state ==1 ) {
			drawer_frame.openDrawer(Gravity.START);
		}else {
			drawer_frame.closeDrawer(Gravity.START);
		}	
	}

	@Override
	public void onBackPressed() {
		// Example: with mExitTime at 10000 ms, a press at 13000 is past the 2000 ms window, so it
		// shows the toast and sets mExitTime to 13000; a second press at 14500 is 1500 ms later
		// and finishes the activity.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			dataManager.showToast(R.string.app_exit_again);
			mExitTime = System.currentTimeMillis();

		} else {
			finish();
		}
	}
	
	// 提问后的"去答谢"(goto_record)打开咨询记录
	private BroadcastReceiver gotoRecordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(HomeDrawerActivity.this, RecordActivity.class));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gotoRecordReceiver);
	}

	private void updateStatus() {
	    
	}
}
