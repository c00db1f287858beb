/*
 * Builds a vertical, centered block in code: a gray caption and a large red MagicTextView that
 * starts at 0.00. The counter is exposed through getTv_account_limit so callers can set its
 * callback and call setValue. startAnim plays a scale animation resource on that same view.
 */
package com.galrotix.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.utils.DipUtil;

/**
 * 账户中心的余额区：标题"账户余额(元)"和滚动显示的金额；金额滚动完后 startAnim 让金额跳一下
 */
public class MoneyLinearLayout extends LinearLayout {
	private MagicTextView tv_account_limit;

	public MoneyLinearLayout(Context context) {
		super(context);
		initializeView(context);
	}

	public MoneyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int padding = DipUtil.dipToPixels(15);
		setPadding(padding, padding, padding, padding);

		TextView tv_title = new TextView(context);
		tv_title.setText("账户余额(元)");
		tv_title.setTextColor(Color.parseColor("#8F8F8F"));
		tv_title.setTextSize(14);
		addView(tv_title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tv_account_limit = new MagicTextView(context);
		// Uses the same 0.00 form that MagicTextView writes, so the text looks the same before
		// counting starts.
		tv_account_limit.setText("0.00");
		tv_account_limit.setTextColor(Color.parseColor("#E8413F"));
		tv_account_limit.setTextSize(36);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DipUtil.dipToPixels(8);
		addView(tv_account_limit, params);
	}

	/**
	 * Returns the single instance created in initializeView.
	 */
	public MagicTextView getTv_account_limit() {
		return tv_account_limit;
	}

	/**
	 * 金额放大再还原
	 */
	public void startAnim(Context context) {
		// The animation is loaded from the given context on each call. As a view animation, it
		// changes only how the amount is drawn, not its layout.
		tv_account_limit.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_menu_icon_scale));
	}
}
