/*
 * TextView helpers: loading a bundled fallback font from assets, limiting lines with an end
 * ellipsis, and adding a black drop shadow.
 */
package com.galrotix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 
 * @描述： TextView基础功能封装
 * 
 *     1、字体 2、阴影 3、最大文字
 */
public class TextUtil {

	public static Typeface getTypeFace(Context mContext) {
		// Creates a new Typeface on each call; the asset must exist or creation fails.
		return Typeface.createFromAsset(mContext.getAssets(), "fonts/DroidSansFallback.ttf");
	}

	/**
	 * 设置文字为最大几行
	 * 
	 */
	public static void setMaxLine(TextView mTextView, int line) {
		mTextView.setMaxLines(line);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * 设置阴影
	 * 
	 */
	public static void setShadow(TextView mTextView) {
		// Blur radius 3, offset 5 right and 3 down, in pixels.
		mTextView.setShadowLayer(3, 5, 3, Color.BLACK);
	}
}
