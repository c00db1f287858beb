/*
 * Renders a laid-out view into an ARGB bitmap, optionally shrinks it by 4, and applies a box blur
 * before setting the result on an ImageView. boxBlur copies the pixels into an array and runs
 * blurPass twice, along rows and then along columns. Each pass makes every channel of a pixel the
 * mean of its neighbors within the radius.
 */
package com.galrotix.views.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.view.View;

/**
 * 毛玻璃：把一个视图画成位图，做简单的盒式模糊，设给 ImageView
 */
public class FastBlur {
	// 模糊半径(像素)
	private static final int RADIUS = 8;
	// 缩小倍数，缩小后模糊更快
	private static final int SCALE = 4;

	/**
	 * @param target    显示模糊图的 ImageView
	 * @param source    被模糊的视图，需已完成布局
	 * @param downScale 是否先缩小再模糊
	 */
	public static void showBlur(ImageView target, View source, boolean downScale) {
		// A view that has not been laid out has zero size, and createBitmap rejects zero
		// dimensions, so nothing is set.
		if (source.getWidth() == 0 || source.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		source.draw(new Canvas(bitmap));
		if (downScale) {
			// Math.max keeps each side at least 1 pixel. Example: a 1000x600 view becomes 250x150
			// and is blurred with radius 8/4 = 2.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / SCALE),
					Math.max(1, bitmap.getHeight() / SCALE), true);
		}
		target.setImageBitmap(boxBlur(bitmap, downScale ? RADIUS / SCALE : RADIUS));
	}

	/**
	 * 盒式模糊：先横向后纵向各做一次滑动平均
	 */
	private static Bitmap boxBlur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		// The horizontal pass writes into temp, and the vertical pass reads temp and writes back
		// into pixels, so one scratch array is enough.
		blurPass(pixels, temp, w, h, radius, true);
		blurPass(temp, pixels, w, h, radius, false);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped at the edges, so border pixels average fewer samples. With
				// radius 2, index 0 averages 3 pixels and interior ones average 5.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					// Alpha uses an unsigned shift because the top bit of an ARGB int is its sign
					// bit; the other channels are masked to 8 bits.
					a += (p >>> 24);
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					count++;
				}
				int index = horizontal ? line * w + i : i * w + line;
				// Integer division truncates each channel average. Each quotient is at most 255,
				// so it fits its byte.
				out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
