/*
 * TextView that counts up from 0 to a target over one second with a ValueAnimator, writing each
 * frame in two-decimal format. At the end it writes the exact target and reports state 1 to the
 * optional callback.
 */
package com.galrotix.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字滚动显示的文本：setValue 从0滚动到目标值，结束后回调 changeState(1)
 */
public class MagicTextView extends TextView {
	// 滚动时长(毫秒)
	private static final long DURATION = 1000;
	/**
	 * Used for every frame and for the final text. Example: 12.5 shows as 12.50.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private INumberChangeCallback callback;

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setINumberChangeCallback(INumberChangeCallback callback) {
		this.callback = callback;
	}

	/**
	 * 从0滚动到 value
	 */
	public void setValue(final double value) {
		// ofFloat narrows the double, so intermediate frames have only float precision. The end
		// listener rewrites the text from the exact double.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) value);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(format.format((Float) animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setText(format.format(value));
				// Runs after the final text is set. Animator also calls onAnimationEnd when the
				// animation is cancelled.
				if (callback != null) {
					callback.changeState(1);
				}
			}
		});
		animator.start();
	}

	/**
	 * 数字滚动结束回调，state 为1表示滚动完成
	 */
	public interface INumberChangeCallback {
		void changeState(int state);
	}
}
