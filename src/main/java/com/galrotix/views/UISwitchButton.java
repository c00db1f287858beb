/*
 * CheckBox that drops its stock box and text and draws itself as a rounded track with a white
 * knob. Checking and toggling remain ordinary CheckBox behavior; onDraw only picks the track color
 * and knob side from isChecked.
 */
package com.galrotix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galrotix.utils.DipUtil;

/**
 * iOS样式的开关：点击切换选中状态，选中时绿色底、圆点在右
 */
public class UISwitchButton extends CheckBox {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public UISwitchButton(Context context) {
		super(context);
		initialize();
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// 不画 CheckBox 自带的勾选框和文字
		setButtonDrawable(null);
		setBackground(null);
		setText("");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to 50x30dp when the parent leaves the size open. An EXACTLY spec overrides
		// this, and an AT_MOST spec caps it.
		setMeasuredDimension(resolveSize(DipUtil.dipToPixels(50), widthMeasureSpec),
				resolveSize(DipUtil.dipToPixels(30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// Example at 50x30dp: the radius is 15dp, so the track ends are semicircles. The knob has
		// a 13dp radius and is centered at x 35dp when checked or 15dp when not.
		float radius = height / 2;
		// 底
		paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆点
		float gap = DipUtil.dipToPixels(2);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - gap, paint);
	}
}
