/*
 * Builds the side menu shown in the home drawer: a header with avatar, name and phone, and six
 * rows that each close the drawer through the host callback before opening their screen. On every
 * resume it refills the header from stored temporary data and, when a network is available,
 * fetches the unread notification count and account balance with the stored access token. When the
 * avatar image reports state 1, a two-stage flip runs: applyRotation plays the first half on the
 * avatar frame, DisplayNextView posts a Swap when it ends, and Swap switches which of the two
 * header layouts is visible and plays the second half.
 */
package com.galrotix.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.Record.RecordActivity;
import com.galrotix.activity.base.BaseFragment;
import com.galrotix.activity.mine.AboutActivity;
import com.galrotix.activity.mine.AccountActivity;
import com.galrotix.activity.mine.FeedbackActivity;
import com.galrotix.activity.mine.MessageActivity;
import com.galrotix.activity.mine.MineActivity;
import com.galrotix.callback.IDrawerShowOrHideCallback;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;
import com.galrotix.views.image.IHttpImageCallbak;
import com.galrotix.views.questionlistview.Anim;

import java.util.HashMap;

public class MenuDrawerFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Must be set through setIDrawerShowOrHideCallback before any row is clicked, since onClick
	 * calls it without a check.
	 */
	private IDrawerShowOrHideCallback callback;
	private DrawerLayout drawerLayout;
	View frame_view;
	
	private RelativeLayout drawer_mine;
	private ImageView iv_notify;
	private RelativeLayout drawer_notify;
	private ImageView iv_question;
	private RelativeLayout drawer_question;
	private TextView tv_account_money;
	private ImageView iv_account;
	private RelativeLayout drawer_account;
	private ImageView iv_feedback;
	private RelativeLayout drawer_feedback;
	private TextView tv_notify_count;
	private ImageView iv_about;
	private RelativeLayout drawer_about;
	private HttpImageView iv_avar;
	private TextView tv_name;
	private ImageView iv_check_validate;
	/**
	 * One animation instance, loaded in initializeView and started on all five row icons each time
	 * the drawer finishes opening.
	 */
	private Animation mAnimation;
	private TextView tv_phone;
	private FrameLayout fl_avar;
	private LinearLayout ll_avar_loading;
	private LinearLayout ll_avar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		frame_view = inflater.inflate(R.layout.menu_drawer_layout, container,
				false);
		initializeView(frame_view);
		initializeData();
		return frame_view;
	}

	/**
	 * Replaces any listener already on the layout. Only the opened event does work, and it uses
	 * icon views and mAnimation that are set in onCreateView, so the drawer should not open before
	 * this fragment's view exists.
	 */
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
		this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				iv_notify.startAnimation(mAnimation);
				iv_question.startAnimation(mAnimation);
				iv_account.startAnimation(mAnimation);
				iv_feedback.startAnimation(mAnimation);
				iv_about.startAnimation(mAnimation);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}
	
	private void initializeView(View frame_view) {
		drawer_mine = ViewHolder.init(frame_view, R.id.drawer_mine);
		drawer_notify = ViewHolder.init(frame_view, R.id.drawer_notify);
		drawer_question = ViewHolder.init(frame_view, R.id.drawer_question);
		tv_account_money = ViewHolder.init(frame_view, R.id.tv_account_money);
		drawer_account = ViewHolder.init(frame_view, R.id.drawer_account);
		drawer_feedback = ViewHolder.init(frame_view, R.id.drawer_feedback);
		tv_notify_count = ViewHolder.init(frame_view, R.id.tv_notify_count);
		drawer_about = ViewHolder.init(frame_view, R.id.drawer_about);
		iv_avar = ViewHolder.init(frame_view, R.id.iv_avar);
		tv_name = ViewHolder.init(frame_view, R.id.tv_name);
		iv_check_validate = ViewHolder.init(frame_view, R.id.iv_check_validate);
		tv_phone = ViewHolder.init(frame_view, R.id.tv_phone);
		ll_avar_loading = ViewHolder.init(frame_view, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(frame_view, R.id.ll_avar);
		fl_avar = ViewHolder.init(frame_view, R.id.fl_avar);
		
		drawer_mine.setOnClickListener(this);
		drawer_notify.setOnClickListener(this);
		drawer_question.setOnClickListener(this);
		drawer_account.setOnClickListener(this);
		drawer_feedback.setOnClickListener(this);
		drawer_about.setOnClickListener(this);
		
		iv_notify = ViewHolder.init(frame_view, R.id.iv_notify);
		iv_question = ViewHolder.init(frame_view, R.id.iv_question);
		iv_account = ViewHolder.init(frame_view, R.id.iv_account);
		iv_feedback = ViewHolder.init(frame_view, R.id.iv_feedback);
		iv_about = ViewHolder.init(frame_view, R.id.iv_about);
		
		mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_menu_icon_scale);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The avatar is only requested when a head_img access name is stored; that value is
	    // appended to the image URL as accessName.
	    if(!StringUtil.isBlank(dataManager.readTempData("head_img"))) {
	        iv_avar
            .loadHttpImage("http://www.medical-app.example/file/accessImg.api?accessName="+dataManager.readTempData("head_img"), new IHttpImageCallbak() {
                
                @Override
                public void httpImageStatedChange(int state) {
                    if (state == 1) {
                        // With position -1 the flip ends in the Swap's else branch, leaving
                        // ll_avar visible and ll_avar_loading hidden.
                        applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
                    }
                }
            });
	    }
	    
	    if(!StringUtil.isBlank(dataManager.readTempData("real_name"))) {
	        tv_name.setText(dataManager.readTempData("real_name"));
	    }else {
            tv_name.setText("游客");
        }
	    // The validation mark is hidden on every resume whatever the stored data holds.
	    iv_check_validate.setVisibility(View.GONE);
	    tv_phone.setText(dataManager.readTempData("user_name"));
	    
	    // Both requests run again on each resume, so the badge and balance refresh whenever the
	    // fragment returns to the front; offline, only a toast is shown and the previous values
	    // stay on screen.
	    if(NetUtil.isNetworkAvailable(getActivity())) {
	        requestPostNotifyCountData(dataManager.readTempData("access_token"));
	        requestPostMoneyData(dataManager.readTempData("access_token"));
	    }else {
	        dataManager.showToast(R.string.NoSignalException);
	    }
	}
	
	private void initializeData() {

	}
	
	public void setIDrawerShowOrHideCallback(IDrawerShowOrHideCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Every row first sends 0, which drawerShowOrHide treats as close, then opens its screen;
		// ids not listed here do nothing.
		switch(v.getId()) {
			case R.id.drawer_mine:
				callback.drawerShowOrHide(0);
				openActivity(MineActivity.class);
				break;
			case R.id.drawer_notify:
				callback.drawerShowOrHide(0);
				openActivity(MessageActivity.class);
				break;
			case R.id.drawer_question:
				callback.drawerShowOrHide(0);
				openActivity(RecordActivity.class);
				break;
			case R.id.drawer_account:
				callback.drawerShowOrHide(0);
				openActivity(AccountActivity.class);
				break;
			case R.id.drawer_feedback:
				callback.drawerShowOrHide(0);
				openActivity(FeedbackActivity.class);
				break;
			case R.id.drawer_about:
				callback.drawerShowOrHide(0);
				openActivity(AboutActivity.class);
				break;
		}
	}
	
	/**
	 * Posts the token and updates the unread badge from result.count; any state other than 1 is
	 * handed to the re-login flow with the server's message.
	 */
	private void requestPostNotifyCountData(String accessToken){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.medical-app.example/api/context/notificationUnreadCount.api",
                params, new HttpListener() {

                    @Override
                    public void onResponseJson(JSONObject mJsonObject) {
                        super.onResponseJson(mJsonObject);
                        if(mJsonObject.getIntValue("state") == 1) {
                            // A count of 0 hides the badge; a count of 3, for example, shows it
                            // with the text "3".
                            if (mJsonObject.getJSONObject("result").getIntValue("count") == 0) {
                                tv_notify_count.setVisibility(View.GONE);
                            }else {
                                tv_notify_count.setVisibility(View.VISIBLE);
                                tv_notify_count.setText(""+mJsonObject.getJSONObject("result").getIntValue("count"));
                            }
                        }else {
                            dataManager.againLogin(mJsonObject.getString("message"), getActivity());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }
	
	/**
	 * Stores the balance string from result under remain_money and shows it as read back from that
	 * store; a state other than 1 changes nothing, unlike the notification request.
	 */
	private void requestPostMoneyData(String accessToken){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.medical-app.example/money/context/balance.api",
                params, new HttpListener() {

                    @Override
                    public void onResponseJson(JSONObject mJsonObject) {
                        super.onResponseJson(mJsonObject);
                        if(mJsonObject.getIntValue("state") == 1) {
                            dataManager.saveTempData("remain_money", mJsonObject.getString("result"));
                            tv_account_money.setText(""+dataManager.readTempData("remain_money"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }
	
	/**
	 * 开始动画
	 */
	private void applyRotation(int position, float start, float end, FrameLayout mainFL,
	        LinearLayout zero_list_a, LinearLayout zero_list_b) {
		// 计算中心点
		final float centerX = mainFL.getWidth() / 2.0f;
		// Both centre values come from the frame's size at call time, so a frame not yet laid out
		// gives 0 for each.
		final float centerY = mainFL.getHeight() / 2.0f;
		// First half of the flip: an Anim from start to end about the frame's centre, 400 ms with
		// acceleration and no fill, whose listener carries position and the two layouts on to
		// Swap.
		final Anim rotation = new Anim(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true, mainFL, zero_list_a, zero_list_b));
		mainFL.startAnimation(rotation);
	}

	/**
	 * Carries the flip arguments from the first half to the Swap; only the end event does any
	 * work.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private boolean forward;
		private int position;
		private FrameLayout mainFL;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;

		public DisplayNextView(int pos, boolean forward, FrameLayout mainFL, 
		        LinearLayout zero_list_a, LinearLayout zero_list_b) {
			this.forward = forward;
			this.position = pos;
			this.mainFL = mainFL;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
		}

		public void onAnimationEnd(Animation animation) {
			// Posting to the frame's queue defers the swap and the next animation until after this
			// end callback has returned, rather than starting a new animation on the same view
			// from inside it.
			mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Second half of the flip: picks the animation and the layout visibility by position, then
	 * plays it on the frame for 700 ms with deceleration and no fill.
	 */
	private final class Swap implements Runnable {
		private int position;
		private LinearLayout zero_list_a;
		private LinearLayout zero_list_b;
		private FrameLayout mainFL;

		public Swap(int pos, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
			this.position = pos;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
			this.mainFL = mainFL;
		}

		public void run() {
			final Anim rotation;
			final float centerX = mainFL.getWidth() / 2.0f;
			final float centerY = mainFL.getHeight() / 2.0f;
			// Any position from 0 up hides a and shows b with the 270 to 360 animation; -1, the
			// value onResume passes, shows a and hides b with the 90 to 0 animation.
			if (position > -1) {
				rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			} else {
				rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.VISIBLE);
				zero_list_b.setVisibility(View.GONE);
			}

			rotation.setDuration(700);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			mainFL.startAnimation(rotation);
		}
	}
}
