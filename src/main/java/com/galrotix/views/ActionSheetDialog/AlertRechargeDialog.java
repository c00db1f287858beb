/*
 * Overrides only the positive-button setter and also treats null as missing; the automatic button
 * added in show passes "确定", so that label stays unchanged.
 */
package com.galrotix.views.ActionSheetDialog;

import android.content.Context;
import android.view.View;

/**
 * 余额不足时的充值提示框，样式同 AlertDialog；确定按钮没有文字时显示"去充值"。
 */
public class AlertRechargeDialog extends AlertDialog {

	public AlertRechargeDialog(Context context) {
		super(context);
	}

	@Override
	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return super.setPositiveButton(text == null || text.length() == 0 ? "去充值" : text, listener);
	}
}
