/*
 * Shows one consultation question and its replies, fetched by a POST request keyed by the question
 * id from the launching Intent and an access token read from temp data. onCreate registers the
 * WeChat API, binds the views, then sends the first request. Each successful response replaces the
 * reply list, fills the doctor header and starts a flip animation once the doctor avatar has
 * loaded. Reward, thank and follow-up screens come back through onActivityResult or
 * customPopupWindowUpdate, which reload the same detail and broadcast "home_main_update". The
 * flags is_Login_back and is_current_reward decide which reward analytics event is sent when the
 * user rewards or leaves.
 */
package com.galrotix.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.activity.question.AnswerWriteActivity;
import com.galrotix.adapter.QuestionDetailAdapter;
import com.galrotix.bean.QuestionDetailModel;
import com.galrotix.bean.RepliesModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DialogUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.galrotix.views.CustomPopupWindow;
import com.galrotix.views.image.HttpImageView;
import com.galrotix.views.image.IHttpImageCallbak;
import com.galrotix.views.questionlistview.Anim;
import com.galrotix.views.questionlistview.QuestionDetailListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the right nav area and the reward and answer buttons, and is the popup's
 * update callback, so a finished reward reloads this screen.
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener, CustomPopupWindow.ICustomPopupWindowUpdateCallback {
	private final static String TAG = "QuestionDetailActivity";
	private Button btn_answer, btn_deliver;
	private TextView tv_doctor_person, tv_doctor_name;
	private HttpImageView iv_doctor_avar;
	private FrameLayout fl_avar;
	private LinearLayout ll_avar,ll_avar_loading;
	private QuestionDetailModel questionDetailModel;
	private Context context;
	private QuestionDetailAdapter<RepliesModel> adapter;
	/**
	 * Question id from the "questionId" extra, sent in every detail request and handed to the
	 * popup, the list view and the screens started from here.
	 */
	private String qusetionId;
	private View navView;
	private CustomPopupWindow deliverPopWindow;
	private QuestionDetailListView data_listview;
	private List<RepliesModel> dataList = new ArrayList<RepliesModel>();
	private int isFlagOrFlower;
	private DialogUtil dialogUtil;
	private RelativeLayout rl_answer;
	/**
	 * Gates the reward popup in onClick. It becomes true when a reply scan finds a type "1" reply
	 * or when the doctor name is the platform account, and nothing here sets it back to false.
	 */
	private boolean isDoctorAnswer = false;//默认没有医生回答
	private boolean isMine = false;// 判断是否是自己发的问题
	private LinearLayout llRight;
	/**
	 * When true, setResponseData scrolls the list to the last reply; it is set after a reward or a
	 * follow-up so the new entry is in view.
	 */
	private boolean isSelection = false;
	/**
	 * Set once a reward completes on this screen; from then on, leaving the screen sends no cancel
	 * analytics event.
	 */
	private boolean is_current_reward = false;
	private IWXAPI iwxapi;
	private boolean isShare;
	/**
	 * Set when a login returns with request code 3031, so reward analytics can tell
	 * login-then-reward from already-logged-in.
	 */
	private boolean is_Login_back = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_layout);
		dialogUtil = DialogUtil.getInstance(this);
		context = this;
		//分享到朋友圈
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		// Order matters: initializeView reads the Intent and binds the views and adapter before
		// initializeData sends the request whose callback writes into them.
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeView() {
		qusetionId = getIntent().getStringExtra("questionId");
		isMine = getIntent().getBooleanExtra("isMine", false);
		isSelection = getIntent().getBooleanExtra("isSelection", false);
		view_loading = ViewHolder.init(this, R.id.view_loading);
		navView = ViewHolder.init(this, R.id.navView);
		nav_right.setVisibility(View.VISIBLE);
		llRight = ViewHolder.init(this, R.id.llRight);
		llRight.setOnClickListener(this);
		// Same rule as onBackPressed: if the user logged in from the reward prompt and has not
		// rewarded, record a cancel event before closing.
		nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!is_current_reward) {
					if (is_Login_back) {
							LogUtil.d("打赏统计开始(点击打赏，点击登录成功，然后不打赏)");
							Map<String, String> map_value = new HashMap<String, String>();
							map_value.put("type", "reward_select_login_cancel");
							MobclickAgent.onEvent(QuestionDetailActivity.this, "reward", map_value);
					}
				}
				finish();
			}
		});
		// The popup gets the question id and this activity as its callback; a reward result comes
		// back as customPopupWindowUpdate(1).
		deliverPopWindow = new CustomPopupWindow(this);
		deliverPopWindow.setQuestionId(qusetionId);
		deliverPopWindow.setICustomPopupWindowUpdateCallback(this);
		btn_deliver = ViewHolder.init(this, R.id.btn_deliver);
		rl_answer = ViewHolder.init(this, R.id.rl_answer);
		btn_deliver.setOnClickListener(this);
		nav_title.setText("咨询详情");
		data_listview = ViewHolder.init(this, R.id.data_listview);
		iv_doctor_avar = ViewHolder.init(this,R.id.iv_doctor_avar);
		tv_doctor_person = ViewHolder.init(this, R.id.tv_doctor_person);
		tv_doctor_name = ViewHolder.init(this, R.id.tv_doctor_name);
		btn_answer = ViewHolder.init(this, R.id.btn_answer);
		btn_answer.setOnClickListener(this);
		// The adapter wraps dataList itself, so setResponseData refreshes it by changing that list
		// in place and calling notifyDataSetChanged.
		adapter = new QuestionDetailAdapter<RepliesModel>(this, dataList);
		data_listview.setAdapter(adapter);
		ll_avar_loading = ViewHolder.init(this, R.id.ll_avar_loading);
		ll_avar = ViewHolder.init(this,R.id.ll_avar);
		fl_avar = ViewHolder.init(this,R.id.fl_avar);
		data_listview.setQuestionID(qusetionId);
		// Initial visibility of the answer bar comes from the extra; setResponseData works it out
		// again after the server reports isMine.
		if (!isMine) {
			rl_answer.setVisibility(View.GONE);
		} else {
			rl_answer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initializeData() {
		if (NetUtil.isNetworkAvailable((Activity) context)) {
			requestPostQuestionDetailData(dataManager.readTempData("access_token"), qusetionId);
		} else {
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The thank flow needs a loaded model with a doctor name. A null model means no request
		// has succeeded yet.
		case R.id.llRight:
			if(questionDetailModel == null || TextUtils.isEmpty(questionDetailModel.getDoctorName())){
				dataManager.showToast("暂无医生回复!");
				return;
			}
			// Guest login state: ask for a login instead of opening the thank screen, whose
			// request code 6 reloads the detail on return.
			if (dataManager.isExtraLogin()) {
				dataManager.selectExtraLogin(QuestionDetailActivity.this);
				return;
			}else {
				Bundle b1 = new Bundle();
				b1.putString("questionid", qusetionId);
				b1.putString("digest", questionDetailModel.getDigest());
				b1.putString("descrip", questionDetailModel.getDescription());
				gotoActivityForResult(ThankActivity.class, b1, 6);
			}
			break;
		case R.id.btn_deliver: //打赏
			// Reward needs a real login first; the reward login prompt can come back with code
			// 3031, which sets is_Login_back.
			if (dataManager.isExtraLogin()) {
				dataManager.selectExtraRewardLogin(QuestionDetailActivity.this);
			}else {
				//判断是否有医生回复
				if (!isDoctorAnswer) {
					dataManager.showToast("抱歉！您的问题暂未有医生回复！");
				}else {
					deliverPopWindow.show(navView);
				}
			}
			break;
		case R.id.btn_answer:
			if (isMine) {
				Bundle bundle = new Bundle();
				bundle.putString("questionId", qusetionId);
				// Request code 5 reloads the detail scrolled to the end once the follow-up is
				// saved.
				gotoActivityForResult(AnswerWriteActivity.class, bundle, 5);// 写追问
			} else {
				dataManager.showToast("抱歉！您不能回复该问题");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the thank screen with flowerorflag 0 for an argument of 0 and 1 for any other value.
	 * When the share flag in Constants is false, it first offers a choice between sharing to
	 * WeChat Moments and thanking directly.
	 */
	private void handleShareDialog(int flowerOrFlag){
		if (Constants.WX_MONEY_SHARED) {
			Bundle b1 = new Bundle();
			if (flowerOrFlag == 0) {
				b1.putInt("flowerorflag", 0);
			}else {
				b1.putInt("flowerorflag", 1);
			}
			b1.putString("questionid", qusetionId);
			gotoActivityForResult(ThankActivity.class, b1, 6);
		}else {
            new ActionSheetDialog(this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setTitle("分享朋友圈，积分翻一倍。")
                    .addSheetItem("分享后答谢", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Constants.WX_GOTO_THANK = true;
									//分享到朋友圈
                                    dataManager.wechatShareQuestion(1, iwxapi, qusetionId, questionDetailModel.getDigest(), questionDetailModel.getDescription());
                                }
                            })
                    .addSheetItem("直接答谢", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Bundle b1 = new Bundle();
                                    if (flowerOrFlag == 0) {
                                        b1.putInt("flowerorflag", 0);
                                    }else {
                                        b1.putInt("flowerorflag", 1);
                                    }
                                    b1.putString("questionid", qusetionId);
                                    gotoActivityForResult(ThankActivity.class, b1, 6);
                                    dialogUtil.cancelThankDialog();
                                }
                            }).show();
		}
	}

	/**
	 * Only RESULT_OK results do anything. Codes 4 and 5 reload the detail scrolled to the end and
	 * notify the home list, and code 4 also opens the share screen. Code 3031 records the login
	 * return. Code 6 closes the thank dialog and reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				isSelection = true;
				sendBroadcastAddress();
				if (NetUtil.isNetworkAvailable((Activity) context)) {
					requestPostQuestionDetailData(dataManager.readTempData("access_token"), qusetionId);
				} else {
					dataManager.showToast(R.string.NoSignalException);
				}
				gotoActivity(AppShareActivity.class);
			}
			if (requestCode == 5) {
				isSelection = true;
				sendBroadcastAddress();
				if (NetUtil.isNetworkAvailable((Activity) context)) {
					requestPostQuestionDetailData(dataManager.readTempData("access_token"), qusetionId);
				} else {
					dataManager.showToast(R.string.NoSignalException);
				}
			}
			if (requestCode == 3031) {
				is_Login_back = true;
			}
			if (requestCode == 6) { //刷新赞、答谢
				dialogUtil.cancelThankDialog();
				if (NetUtil.isNetworkAvailable((Activity) context)) {
					requestPostQuestionDetailData(dataManager.readTempData("access_token"), qusetionId);
				} else {
					dataManager.showToast(R.string.NoSignalException);
				}
			}
		}
	}

	/**
	 * Posts accessToken and questionId. On state 1 it parses "result" into the model, fills the
	 * views and gives the adapter the doctor id. Any other state goes to againLogin with the
	 * server message.
	 */
	private void requestPostQuestionDetailData(String accessToken, String questionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("questionId", questionId);

		VolleyUtil.getIntance().httpPost(context, "https://www.medical-app.example/api/context/userQuestionView.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				if (response.getIntValue("state") == 1) {
					// The loading view is hidden on success and on a network error; another state
					// goes to againLogin and leaves it visible.
					view_loading.setVisibility(View.GONE);
					questionDetailModel = JSON.parseObject(response.getString("result"), QuestionDetailModel.class);
					// isMine only ever changes to true here; a server value other than "true"
					// keeps whatever the Intent gave.
					if (questionDetailModel.getIsMine().equals("true")) {
						isMine = true;
					}
					setResponseData(questionDetailModel);
					adapter.setDoctorID(questionDetailModel.getDoctorId());
				} else {
					dataManager.againLogin(response.getString("message"),QuestionDetailActivity.this);
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				LogUtil.d("咨询详情请求失败：" + error);
				view_loading.setVisibility(View.GONE);
				dataManager.showToast("请求失败");
			}
		}, false);
	}

	// 加载医生回复者头像图片
	public void setResponseData(QuestionDetailModel responseData) {
		// The reward count is set even when there are no replies. With an empty reply list, the
		// earlier list, avatar and name stay as they were.
		tv_doctor_person.setText("已有" + responseData.getRewardSize() + "人打赏");

		if (!isMine) {
			rl_answer.setVisibility(View.GONE);
		} else {
			rl_answer.setVisibility(View.VISIBLE);
		}
		data_listview.setResponseData(responseData);
		if (responseData.getReplies().size() > 0) {
			// Replies are copied into dataList in place, because the adapter holds that same list
			// object.
			List<RepliesModel> extraList = responseData.getReplies();
			dataList.clear();
			dataList.addAll(extraList);
			// The avatar name comes from the first reply of type "1"; that scan also sets
			// isDoctorAnswer, which the reward button relies on.
			iv_doctor_avar.loadHttpImage(("https://www.medical-app.example/file/accessImg.api?accessName=" + getDoctorHeadImage(dataList)), new IHttpImageCallbak() {
				@Override
				public void httpImageStatedChange(int state) {
					// Image state 1 starts the flip from 360 to 270 degrees. Position -1 makes
					// Swap show ll_avar and hide the loading layout.
					if (state == 1) {
						applyRotation(-1, 360f, 270f,fl_avar,ll_avar,ll_avar_loading);
					}
				}
			});
			// The platform account gets a fixed display name and counts as a doctor answer even
			// without a type "1" reply.
			if("platform_doctor_account".equals(responseData.getDoctorName())){
				tv_doctor_name.setText("彩虹医生");
				isDoctorAnswer = true;
			}else {
				tv_doctor_name.setText(getDoctorName(dataList));
			}
			adapter.notifyDataSetChanged();
			if (isSelection) {
				// Selects the last reply; for example, 4 replies select index 3.
				data_listview.setSelection(dataList.size() - 1);
			}
		}
	}

	//获取医生的头像id
	private String getDoctorHeadImage(List<RepliesModel> list) {
		String doctorName = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getReply().getReplyType().equals("1")) {
				doctorName = list.get(i).getReply().getHeadImg();
				isDoctorAnswer = true;
				break;
			}
		}
		return doctorName;
	}

	/**
	 * Same scan as getDoctorHeadImage, but it returns the reply's name with the fixed prefix
	 * added; for example, name X becomes the prefix followed by X.
	 */
	private String getDoctorName(List<RepliesModel> list) {
		String doctorName = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getReply().getReplyType().equals("1")) {
				doctorName = list.get(i).getReply().getName();
				isDoctorAnswer = true;
				doctorName = "彩虹育儿-" + doctorName;
				break;
			}
		}
		return doctorName;
	}
	@Override
	public void customPopupWindowUpdate(int state) {
		if (state == 1) {
			isSelection = true;
			sendBroadcastAddress();
			// is_current_reward is still false at the first reward, so the login-after branch can
			// run only once; a second reward on this screen falls to the else event.
			if (is_Login_back && !is_current_reward) {
				LogUtil.d("打赏统计开始(是之后登录的情况)");
				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put("type", "reward_select_login_success");
				MobclickAgent.onEvent(QuestionDetailActivity.this, "reward", map_value);
			}else {
				LogUtil.d("打赏统计开始(进来的时候就已经登录了的情况)");
				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put("type", "reward_login_success");
				MobclickAgent.onEvent(QuestionDetailActivity.this, "reward", map_value);
			}
			if (NetUtil.isNetworkAvailable((Activity) context)) {
				requestPostQuestionDetailData(dataManager.readTempData("access_token"), qusetionId);
			} else {
				dataManager.showToast(R.string.NoSignalException);
			}
			is_current_reward = true;
			gotoActivity(AppShareActivity.class);
		}
	}
	/**
	 * First half of the avatar flip: Anim turns the frame from start to end around its centre over
	 * 300 ms with an accelerating curve. When it ends, DisplayNextView posts Swap for the second
	 * half.
	 */
	private void applyRotation(int position, float start, float end,FrameLayout mainFL,LinearLayout zero_list_a,LinearLayout zero_list_b) {
		// Find the center of the container
		final float centerX = mainFL.getWidth() / 2.0f;
		final float centerY = mainFL.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Anim rotation = new Anim(start, end, centerX,
				centerY, 0.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true,mainFL,zero_list_a,zero_list_b));
		mainFL.startAnimation(rotation);
	}

	@Override
	public void onBackPressed() {
		// Leaving after a login from the reward prompt without rewarding counts as a cancelled
		// reward.
		if (!is_current_reward ) {
			if (is_Login_back) {
				LogUtil.d("打赏统计开始(点击打赏，点击登录成功，然后不打赏)");
				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put("type", "reward_select_login_cancel");
				MobclickAgent.onEvent(QuestionDetailActivity.this, "reward", map_value);
			}
		}
		super.onBackPressed();
	}
	private void sendBroadcastAddress() {
		// Tells listeners of "home_main_update" that this question changed, so the home list can
		// refresh.
		sendBroadcast(new Intent("home_main_update"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared share flag in Constants, so the next screen starts with
		// handleShareDialog's dialog branch.
		Constants.WX_MONEY_SHARED = false;
	}

	/**
	 * Holds the views to swap between the two halves of the flip; only onAnimationEnd does
	 * anything.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private boolean forward;
		private int position;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a,zero_list_b;
		public DisplayNextView(int pos, boolean forward,FrameLayout mainFL,LinearLayout zero_list_a,LinearLayout zero_list_b) {
			this.forward = forward;
			this.position = pos;
			this.mainFL = mainFL;
			this.zero_list_a = zero_list_a;
			this.zero_list_b = zero_list_b;
		}

		public void onAnimationEnd(Animation animation) {
			// Posted rather than run at once, so the second rotation starts after the current
			// animation pass has finished.
			mainFL.post(new Swap(this.position, this.mainFL, zero_list_a,zero_list_b));
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
	/**
	 * Second half of the flip. A position above -1 turns 270 to 360 and shows zero_list_b;
	 * otherwise it turns 90 to 0 and shows zero_list_a. applyRotation is always called with -1
	 * here, so ll_avar is shown and the loading layout hidden.
	 */
	private final class Swap implements Runnable {
		private int position;
		private FrameLayout mainFL;
		private LinearLayout zero_list_a,zero_list_b;
		public Swap(int pos, FrameLayout mainFL,LinearLayout zero_a,LinearLayout zero_b) {
			this.position = pos;
			this.zero_list_a = zero_a;
			this.zero_list_b = zero_b;
			this.mainFL = mainFL;
		}
		@Override
		public void run() {
			// The centre is read again, because the frame's size may have changed since the first
			// half.
			float centerX = mainFL.getWidth() / 2.0f;
			float centerY = mainFL.getHeight() / 2.0f;
			Anim rotation;
			if (position > -1) {
				rotation = new Anim(270.0f, 360f,centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.GONE);
				zero_list_b.setVisibility(View.VISIBLE);
			} else {
				rotation = new Anim(90.0f, 0.0f, centerX, centerY, 0.0f, false);
				zero_list_a.setVisibility(View.VISIBLE);
				zero_list_b.setVisibility(View.GONE);
			}
			// Twice as long as the first half, with a decelerating curve, so the flip eases into
			// place.
			rotation.setDuration(600);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());
			mainFL.startAnimation(rotation);

		}
	}
	
}
