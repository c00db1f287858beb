/*
 * Builds and shows full-screen popups (doctor details, registration notice, model view, thanks and
 * sharing), each held in its own PopupWindow field of a shared instance tied to one context. Every
 * create method first dismisses the previous popup of the same kind. It then inflates its layout
 * from the stored context, makes the window transparent, focusable and match-parent, wires buttons
 * to internal or caller-supplied listeners, and shows it centred in the anchor view's window.
 * Cancel methods dismiss but keep the field, so the next create replaces it.
 */
package com.galrotix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.DoctorModel;
import com.galrotix.views.JDTextView;
import com.galrotix.views.image.HttpImageView;

/**
 * 
 * @描述： Dialog管理
 * 
 */
public class DialogUtil {

	public DialogUtil(Context context) {
		mContext = context;
	}

	private static DialogUtil instance;

	/**
	 * A call with another context than the shared instance's replaces it, so popups inflate from
	 * the screen that asks for them, not from an earlier one that may be closed.
	 */
	public synchronized static DialogUtil getInstance(Context mContext) {
		// Contexts are compared by reference. A replacement starts with empty popup fields, so
		// popups still open from the earlier instance can no longer be closed through
		// getInstance(...).cancel...().
		if (instance == null || instance.mContext != mContext) {
			instance = new DialogUtil(mContext);
		}
		return instance;
	}

	private Context mContext;

	private PopupWindow registerDialog;

	/**
	 * Expects a non-null doctorModel whose getHospital() and getHospitalOffice() are non-null too,
	 * since their names are read without checks.
	 */
	public void createDoctorDialog(View v, DoctorModel doctorModel) {

		// Dismissing before replacing matters: once the field points at the new window, the old
		// one would stay on screen with nothing left to close it.
		if (doctorDialog != null) {
			cancelDoctorDialog();
		}

		doctorDialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_doctor_detial, null);
		doctorDialog.setContentView(view);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// Transparent, so only the inflated layout is visible over the screen beneath.
		doctorDialog.setBackgroundDrawable(dw);

		// Focusable lets the popup take key input, including the back key, instead of the activity
		// beneath.
		doctorDialog.setFocusable(true);
		doctorDialog.setHeight(LayoutParams.MATCH_PARENT);
		doctorDialog.setWidth(LayoutParams.MATCH_PARENT);

		LinearLayout btnCancel = ViewHolder.init(view, R.id.btnClose);
		HttpImageView ivAvar = ViewHolder.init(view, R.id.ivAvar);
		TextView tv_doctor_name = ViewHolder.init(view, R.id.tv_doctor_name);
		TextView flowers = ViewHolder.init(view, R.id.flowers);
		TextView pennants = ViewHolder.init(view, R.id.pennants);
		TextView shares = ViewHolder.init(view, R.id.shares);

		TextView tvName = ViewHolder.init(view, R.id.tvName);

		TextView tvPosition = ViewHolder.init(view, R.id.tvPosition);

		TextView tvHostipal = ViewHolder.init(view, R.id.tvHostipal);

		TextView tvOffice = ViewHolder.init(view, R.id.tvOffice);

		TextView tvCount = ViewHolder.init(view, R.id.tvCount);
		TextView tvRecommendCount = ViewHolder.init(view, R.id.tvRecommendCount);

		// 设置图片
		if (!TextUtils.isEmpty(doctorModel.getHeadImage())) {
			// The avatar loads only when a head-image name exists, passed as the accessName query
			// value; otherwise the view keeps its layout default.
			ivAvar.loadHttpImage("http://www.app.example/file/accessImg.api?accessName="+doctorModel.getHeadImage());
		}

		// 设置用户信息
		tv_doctor_name.setText("示例应用-" + doctorModel.getNickname());
		flowers.setText(doctorModel.getFlowers());
		pennants.setText(doctorModel.getPennants());
		shares.setText(doctorModel.getAwards());
		tvRecommendCount.setText(doctorModel.getShares());

		tvName.setText(doctorModel.getRealName());
		// A null or empty position falls back to the placeholder text instead of leaving the field
		// blank.
		if (!TextUtils.isEmpty(doctorModel.getPosition())) {
			tvPosition.setText(doctorModel.getPosition());
		}else{
			tvPosition.setText("暂无数据");
		}
		tvHostipal.setText(doctorModel.getHospital().getName());
		tvOffice.setText(doctorModel.getHospitalOffice().getName());
		tvCount.setText(doctorModel.getAnswers());

		// Closing only dismisses; the window object stays in doctorDialog until the next create
		// replaces it.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDoctorDialog();
			}
		});

		// The anchor only supplies the window to show in; CENTER with 0,0 offsets puts the popup
		// in the middle.
		doctorDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	private PopupWindow doctorDialog;

	/**
	 * PopupWindow.dismiss does nothing for a window that is not showing, so repeated calls are
	 * harmless; before any create the null check skips it.
	 */
	public void cancelDoctorDialog() {
		if (doctorDialog != null) {
			doctorDialog.dismiss();
		}
	}

	/**
	 * 注册弹窗
	 */
	public void createRegisterDialog(String count, OnClickListener leftListener, OnClickListener closeListener, View v) {

		// Unlike the doctor popup, this one has no built-in close handler: closeListener must call
		// cancelRegisterDialog itself for the close button to dismiss the window. count is
		// inserted verbatim into the message, so a value such as "128" appears exactly as passed.
		if (registerDialog != null) {
			cancelRegisterDialog();
		}

		registerDialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_register, null);
		registerDialog.setContentView(view);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		registerDialog.setBackgroundDrawable(dw);

		registerDialog.setFocusable(true);
		registerDialog.setHeight(LayoutParams.MATCH_PARENT);
		registerDialog.setWidth(LayoutParams.MATCH_PARENT);

		TextView tvContent = ViewHolder.init(view, R.id.tvContent);
		LinearLayout btnClose = ViewHolder.init(view, R.id.btnClose);
		LinearLayout llRecomment = ViewHolder.init(view, R.id.llRecomment);

		tvContent.setText("您已成功注册，恭喜你成为示例应用第" + count + "位用户，分享至朋友圈即可获得10个积分奖励。");

		llRecomment.setOnClickListener(leftListener);

		btnClose.setOnClickListener(closeListener);

		registerDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	public void cancelRegisterDialog() {
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
	}

	/**
	 * 模式图Dialog
	 */
	private PopupWindow modelDialog;

	/**
	 * Close behaviour comes entirely from closeListener, which needs to call cancelModelDialog for
	 * the popup to go away.
	 */
	public void createModelDialog(OnClickListener closeListener, View v) {

		if (modelDialog != null) {
			cancelModelDialog();
		}

		modelDialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_model, null);
		modelDialog.setContentView(view);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		modelDialog.setBackgroundDrawable(dw);

		modelDialog.setFocusable(true);
		modelDialog.setHeight(LayoutParams.MATCH_PARENT);
		modelDialog.setWidth(LayoutParams.MATCH_PARENT);

		LinearLayout btnClose = ViewHolder.init(view, R.id.btnClose);
		btnClose.setOnClickListener(closeListener);

		JDTextView tvContent = ViewHolder.init(view, R.id.tvContent);

		modelDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	public void cancelModelDialog() {
		if (modelDialog != null) {
			modelDialog.dismiss();
		}
	}

	/**
	 * thankDialog
	 */
	private PopupWindow thankDialog;

	/**
	 * Only llCancel dismisses on its own; the thanks, flower and flag listeners leave the popup
	 * open unless they call cancelThankDialog.
	 */
	public void createThankDialog(OnClickListener thankListener, OnClickListener flowerListener, OnClickListener flagListener, View v) {

		if (thankDialog != null) {
			cancelThankDialog();
		}

		thankDialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_thank, null);
		thankDialog.setContentView(view);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		thankDialog.setBackgroundDrawable(dw);

		thankDialog.setFocusable(true);
		thankDialog.setHeight(LayoutParams.MATCH_PARENT);
		thankDialog.setWidth(LayoutParams.MATCH_PARENT);

		LinearLayout llCancel = ViewHolder.init(view, R.id.llCancel);
		LinearLayout llThank = ViewHolder.init(view, R.id.llThank);
		LinearLayout llFlower = ViewHolder.init(view, R.id.llFlower);
		LinearLayout llFlag = ViewHolder.init(view, R.id.llFlag);

		llThank.setOnClickListener(thankListener);
		llFlower.setOnClickListener(flowerListener);
		llFlag.setOnClickListener(flagListener);

		llCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelThankDialog();

			}
		});

		thankDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	public void cancelThankDialog() {
		if (thankDialog != null) {
			thankDialog.dismiss();
		}
	}

	/**
	 * shareDialog
	 */
	private PopupWindow shareDialog;

	/**
	 * Listeners map by position: oneListener to llWechat, twoListener to llFrend, threeListener to
	 * llCopy. As with the thanks popup, only llCancel closes it automatically.
	 */
	public void createShareDialog(OnClickListener oneListener, OnClickListener twoListener, OnClickListener threeListener, View v) {

		if (shareDialog != null) {
			cancelShareDialog();
		}

		shareDialog = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		shareDialog.setContentView(view);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		shareDialog.setBackgroundDrawable(dw);
		shareDialog.setFocusable(true);
		shareDialog.setHeight(LayoutParams.MATCH_PARENT);
		shareDialog.setWidth(LayoutParams.MATCH_PARENT);

		LinearLayout llCancel = ViewHolder.init(view, R.id.llCancel);
		LinearLayout llCopy = ViewHolder.init(view, R.id.llCopy);
		LinearLayout llFrend = ViewHolder.init(view, R.id.llFrend);
		LinearLayout llWechat = ViewHolder.init(view, R.id.llWechat);

		llWechat.setOnClickListener(oneListener);
		llFrend.setOnClickListener(twoListener);
		llCopy.setOnClickListener(threeListener);

		llCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelShareDialog();
			}
		});

		shareDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	public void cancelShareDialog() {
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}

}
