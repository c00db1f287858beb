/*
 * Text view that turns on inter-word justification as soon as it is constructed, through any of
 * its three constructors.
 */
package com.galrotix.views;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的文本控件（说明弹窗的正文）
 */
public class JDTextView extends TextView {

	public JDTextView(Context context) {
		super(context);
		initialize();
	}

	public JDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public JDTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		// setJustificationMode exists only from API 26, so older devices keep the default
		// alignment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
