/*
 * Builds the personal centre screen: a column of rows that each open a sub-screen, plus the user's
 * name, phone, avatar, balance, score, unread-message count and order count. initializeView reads
 * stored values from dataManager once, while onResume refetches the four numbers from the server
 * every time the screen comes to the front, so figures changed in a sub-screen show on return.
 * When the avatar image finishes loading, applyRotation, DisplayNextView and Swap run a two-step
 * flip that hides the loading layout and shows the avatar. Pressing back twice within two seconds
 * closes the screen.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;
import com.galrotix.views.image.IHttpImageCallbak;
import com.galrotix.views.questionlistview.Anim;

import java.util.HashMap;

/**
 * 个人中心管理类
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llMineInfo, llMessage, llAccount, llFMa, llDoctor, llRecomment,
            llFeedBack, llAboutUs, llScore, llOrder, llArticle,
            ll_avar_loading, ll_avar;
    private TextView tvMoneyCount, tvMessageCount, tv_name, tvPhone,
            tvScoreCount, tvOrderCount;
    private FrameLayout fl_avar;
    private ImageView ivFirstMine;
    private HttpImageView iv_avar;
    /**
     * Time of the last back press that only showed the exit hint; it is 0 until the first press.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_layout);
        initializeNavigation();
        initializeView();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("个人中心");
        nav_left.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, not just at creation, so the badges and
        // balances follow changes made elsewhere. With no network, none of the four requests is
        // sent and a no-signal toast is shown instead. All four read the same stored access token,
        // and their replies are handled independently.
        if (NetUtil.isNetworkAvailable(this)) {
            requestPostNotifyCountData(dataManager.readTempData("access_token"));
            requestPostMoneyData(dataManager.readTempData("access_token"));
            requestScoreData(dataManager.readTempData("access_token"));
            requestOrderCountData(dataManager.readTempData("access_token"));
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    protected void initializeView() {
        llMineInfo = ViewHolder.init(this, R.id.llMineInfo);
        llMessage = ViewHolder.init(this, R.id.llMessage);
        llAccount = ViewHolder.init(this, R.id.llAccount);
        llFMa = ViewHolder.init(this, R.id.llFMa);
        llDoctor = ViewHolder.init(this, R.id.llDoctor);
        llRecomment = ViewHolder.init(this, R.id.llRecomment);
        llFeedBack = ViewHolder.init(this, R.id.llFeedBack);
        llAboutUs = ViewHolder.init(this, R.id.llAboutUs);
        tvMoneyCount = ViewHolder.init(this, R.id.tvMoneyCount);
        tvMessageCount = ViewHolder.init(this, R.id.tvMessageCount);
        tv_name = ViewHolder.init(this, R.id.tv_name);
        tvPhone = ViewHolder.init(this, R.id.tvPhone);
        iv_avar = ViewHolder.init(this, R.id.iv_avar);
        ivFirstMine = ViewHolder.init(this, R.id.ivFirstMine);
        llScore = ViewHolder.init(this, R.id.llScore);
        llOrder = ViewHolder.init(this, R.id.llOrder);
        llArticle = ViewHolder.init(this, R.id.llArticle);
        tvScoreCount = ViewHolder.init(this, R.id.tvScoreCount);
        tvOrderCount = ViewHolder.init(this, R.id.tvOrderCount);
        ll_avar_loading = ViewHolder.init(this, R.id.ll_avar_loading);
        ll_avar = ViewHolder.init(this, R.id.ll_avar);
        fl_avar = ViewHolder.init(this, R.id.fl_avar);
        llMineInfo.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llFMa.setOnClickListener(this);
        llDoctor.setOnClickListener(this);
        llRecomment.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llScore.setOnClickListener(this);
        llOrder.setOnClickListener(this);
        llArticle.setOnClickListener(this);
        // The avatar is fetched only when a head image name is stored. State 1 in the callback
        // starts the flip from the loading layout to the avatar layout; other states start no
        // animation.
        if (!StringUtil.isBlank(dataManager.readTempData("head_img"))) {
            iv_avar.loadHttpImage("https://www.medapp.example/file/accessImg.api?accessName="
                            + dataManager.readTempData("head_img"),
                    new IHttpImageCallbak() {
                        @Override
                        public void httpImageStatedChange(int state) {
                            if (state == 1) {
                                applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
                            }
                        }
                    });
        }
        // A blank stored real name falls back to the guest label, which the next check treats as a
        // profile not yet filled in.
        if (!StringUtil.isBlank(dataManager.readTempData("real_name"))) {
            tv_name.setText(dataManager.readTempData("real_name"));
        } else {
            tv_name.setText("游客");
        }

        // Any shown name other than the guest label marks the profile as edited. This method only
        // ever sets the flag to "true", so the first-visit image stays hidden once a real name has
        // been seen.
        if (!tv_name.getText().toString().trim().equals("游客")) {
            dataManager.saveTempData("is_edited_info", "true");
        }

        // ivFirstMine is shown only while the stored flag is not "true", so a guest who has never
        // had a real name sees it.
        if (dataManager.readTempData("is_edited_info").equals("true")) {
            ivFirstMine.setVisibility(View.GONE);
        } else {
            ivFirstMine.setVisibility(View.VISIBLE);
        }
        tvPhone.setText(dataManager.readTempData("user_name"));
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        // Each row opens its own screen through gotoActivity; clicks from any other view id fall
        // through to default and do nothing.
        switch (v.getId()) {
            case R.id.llMessage://我的消息
                gotoActivity(MessageActivity.class);
                break;
            case R.id.llMineInfo://我的信息
                gotoActivity(MineInfoActivity.class);
                break;
            case R.id.llAccount://我的账户
                gotoActivity(AccountActivity.class);
                break;
            case R.id.llScore://我的积分
                gotoActivity(ScoreActivity.class);
                break;
            case R.id.llOrder://我的订单
                gotoActivity(OrderListActivity.class);
                break;
            case R.id.llFMa://我的方剂
                gotoActivity(FActivity.class);
                break;
            case R.id.llDoctor://我的名医
                gotoActivity(FamousDoctorActivity.class);
                break;
            case R.id.llArticle://我的文章
                gotoActivity(ArticleActivity.class);
                break;
            case R.id.llRecomment://我要推荐
                gotoActivity(RecommendUsActivity.class);
                break;
            case R.id.llFeedBack://意见反馈
                gotoActivity(FeedbackActivity.class);
                break;
            case R.id.llAboutUs://关于我们
                gotoActivity(AboutActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * 动画效果
     */
    private void applyRotation(int position, float start, float end,
                               FrameLayout mainFL, LinearLayout zero_list_a,
                               LinearLayout zero_list_b) {
        // The pivot is the frame's centre, so the frame's size at the moment of the call sets
        // where the rotation turns.
        final float centerX = mainFL.getWidth() / 2.0f;
        final float centerY = mainFL.getHeight() / 2.0f;

        // First half of the flip goes from start to end over 400 ms with acceleration, here 360
        // down to 270. fillAfter is false, so the frame does not hold the end pose, and the
        // listener then queues the second half.
        Anim rotation = new Anim(start, end, centerX, centerY, 0.0f, true);
        rotation.setDuration(400);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position, true,
                mainFL, zero_list_a, zero_list_b));

        mainFL.startAnimation(rotation);
    }

    /**
     * Links the two halves of the flip: when the first rotation ends, it posts a Swap carrying the
     * same position and views.
     */
    private class DisplayNextView implements Animation.AnimationListener {
        private boolean enter;
        private int position;
        private FrameLayout mainFL;
        private LinearLayout zero_list_a, zero_list_b;

        public DisplayNextView(int position, boolean enter,
                               FrameLayout mainFL, LinearLayout zero_list_a,
                               LinearLayout zero_list_b) {
            this.enter = enter;
            this.position = position;
            this.mainFL = mainFL;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers Swap to a later message on the UI thread instead of running it inside
            // this end callback.
            mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * 内部类
     */
    private class Swap implements Runnable {
        private int position;
        private LinearLayout zero_list_a, zero_list_b;
        private FrameLayout mainFL;

        public Swap(int position, FrameLayout mainFL,
                    LinearLayout zero_list_a, LinearLayout zero_list_b) {
            this.position = position;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
            this.mainFL = mainFL;

        }

        public void run() {
            final float centerX = mainFL.getWidth() / 2.0f;
            final float centerY = mainFL.getHeight() / 2.0f;
            Anim rotation;
            // The position picks the direction: a value above -1 turns 270 to 360 and shows
            // zero_list_b, while -1, which applyRotation receives from the avatar callback, turns
            // 90 to 0 and shows zero_list_a. For the avatar, that means ll_avar becomes visible
            // and ll_avar_loading is hidden while the frame swings back.
            if (position > -1) {
                rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);
                zero_list_a.setVisibility(View.GONE);
                zero_list_b.setVisibility(View.VISIBLE);
            } else {
                rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
                zero_list_a.setVisibility(View.VISIBLE);
                zero_list_b.setVisibility(View.GONE);
            }
            // The second half lasts 700 ms and decelerates, so the flip is quick on the way out
            // and slower on the way back.
            rotation.setDuration(700);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator());

            mainFL.startAnimation(rotation);
        }
    }

    /**
     * Unread notification count for the message row badge: zero hides the badge and any other
     * number is shown. Unlike the other three requests, a state other than 1 here sends the user
     * to log in again with the server's message.
     */
    private void requestPostNotifyCountData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.medapp.example/api/context/notificationUnreadCount.api", params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 1) {
                            if (response.getJSONObject("result").getIntValue("count") == 0) {
                                tvMessageCount.setVisibility(View.GONE);
                            } else {
                                tvMessageCount.setVisibility(View.VISIBLE);
                                tvMessageCount.setText(response.getJSONObject("result").getIntValue("count") + "");
                            }
                        } else {
                            dataManager.againLogin(response.getString("message"), MineActivity.this);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }

    private void requestPostMoneyData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/money/context/balance.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 1) {
                            // The balance is stored under remain_money and read back for display
                            // with the currency suffix, so dataManager holds the latest value as
                            // well as the row. Any state other than 1 leaves the old text.
                            dataManager.saveTempData("remain_money", response.getString("result"));
                            tvMoneyCount.setText(dataManager.readTempData("remain_money") + "元");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }

    private void requestScoreData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/money/context/integralBalance.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 1) {
                            // The score string from the reply is shown as is; any other state
                            // keeps the previous text.
                            tvScoreCount.setText(response.getString("result"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }

    /**
     * Order count badge, handled like the unread badge except that a state other than 1 is ignored
     * rather than prompting a new login.
     */
    private void requestOrderCountData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context,
                "https://www.medapp.example/api/context/appointmentRecord.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 1) {
                            // A zero count hides the order badge. Otherwise the badge shows the
                            // number of orders.
                            if (response.getJSONObject("result").getIntValue("count") == 0) {
                                tvOrderCount.setVisibility(View.GONE);
                            } else {
                                tvOrderCount.setVisibility(View.VISIBLE);
                                tvOrderCount.setText(response.getJSONObject("result").getString("count"));
                            }
                        }

                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }

                }, false);
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last hint, only shows the exit
        // hint and restarts the window; a second press inside it finishes the activity. With the
        // hint at time t, a press at t+1500 closes the screen, while one at t+2500 shows the hint
        // again. mExitTime starts at 0, so the very first press always gets the hint.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            DataManager.getInstance(this).showToast(R.string.app_exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
