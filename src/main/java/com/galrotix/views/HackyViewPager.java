/*
 * Wraps ViewPager's touch interception so an IllegalArgumentException thrown while deciding
 * whether to intercept is logged instead of propagating.
 */
package com.galrotix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galrotix.utils.LogUtil;

/**
 * 图片浏览用的 ViewPager：多指缩放时 ViewPager 会抛 IllegalArgumentException(pointerIndex out of range)，这里拦下
 */
public class HackyViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child view, such as a zoomable image,
			// rather than starting a page swipe.
			LogUtil.e(TAG, "onInterceptTouchEvent: " + e.getMessage());
			return false;
		}
	}
}
