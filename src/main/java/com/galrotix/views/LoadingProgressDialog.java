/*
 * Dialog whose whole content is built in the constructor: a title-less transparent window holding
 * a rounded, translucent black box with a spinner above the 加载中... text.
 */
package com.galrotix.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrotix.utils.DipUtil;

/**
 * 加载中对话框：转圈和"加载中..."，点外面不关闭
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked. Cancelable is left at the Dialog default, so the back
		// key can still close it.
		setCanceledOnTouchOutside(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = DipUtil.dipToPixels(20);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0xCC is 204 of 255, so the box behind the spinner and text is about 80
		// percent opaque black.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(DipUtil.dipToPixels(8));
		layout.setBackground(bg);

		layout.addView(new ProgressBar(context));
		TextView tv_message = new TextView(context);
		tv_message.setText("加载中...");
		tv_message.setTextColor(Color.WHITE);
		tv_message.setPadding(0, DipUtil.dipToPixels(10), 0, 0);
		layout.addView(tv_message);
		setContentView(layout);
	}
}
