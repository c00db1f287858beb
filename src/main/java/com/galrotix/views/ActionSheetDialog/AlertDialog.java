/*
 * Centered message dialog with up to two buttons, built in the same steps as the action sheet.
 * builder inflates the layout and creates the window, setMsg and the button setters record the
 * content, and show decides which buttons and divider are visible. The setters use views made by
 * builder, so builder must come first.
 */
package com.galrotix.views.ActionSheetDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.utils.ViewHolder;

/**
 * 居中的提示对话框（仿iOS），一条消息和"取消"/"确定"两个按钮。
 * 点击任一按钮先执行回调再关闭对话框。
 */
public class AlertDialog {
	protected Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	/**
	 * Set only by the button setters; setLayout reads them at show time to choose visibility.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = ViewHolder.init(view, R.id.lLayout_bg);
		txt_msg = ViewHolder.init(view, R.id.txt_msg);
		btn_neg = ViewHolder.init(view, R.id.btn_neg);
		btn_pos = ViewHolder.init(view, R.id.btn_pos);
		img_line = ViewHolder.init(view, R.id.img_line);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 宽度为屏幕的85%
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		// E.g. on a 1080-pixel-wide screen the box is 918 pixels wide; the int cast drops any
		// fraction.
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg == null ? "" : msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		// Only an exactly empty label is replaced by the default; any other text, including
		// whitespace, is shown as given.
		btn_pos.setText("".equals(text) ? "确定" : text);
		btn_pos.setOnClickListener(dismissAfter(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText("".equals(text) ? "取消" : text);
		btn_neg.setOnClickListener(dismissAfter(listener));
		return this;
	}

	/**
	 * 按钮先执行调用方的监听，再关闭对话框
	 */
	private View.OnClickListener dismissAfter(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismiss runs even without a listener, and only after it, so the listener runs
				// while the dialog is still showing.
				dialog.dismiss();
			}
		};
	}

	/**
	 * 按设置了哪些按钮显示按钮；都没设置时显示一个只关闭对话框的"确定"
	 */
	private void setLayout() {
		if (!showPosBtn && !showNegBtn) {
			// The fallback goes through setPositiveButton, which also sets showPosBtn, so the
			// visibility step below shows this button.
			setPositiveButton("确定", null);
		}
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
	}

	public void show() {
		// Visibility is decided here, so buttons set after show change their text and listener but
		// not whether they appear.
		setLayout();
		dialog.show();
	}
}
