/*
 * Shrinks an image from a URI in two stages and saves it as JPEG at quality 80. A bounds-only
 * decode picks a power-of-two sample size, so the full-resolution bitmap is never loaded. An exact
 * proportional scale then fits the result inside the maximum width and height. Both decodes open
 * and close their own stream before the output file is opened, which lets the destination be the
 * source file itself.
 */
package com.galrotix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩：按最大宽高缩小后存为JPEG
 */
public class ImageCompress {

	private static final String TAG = "ImageCompress";

	/** JPEG质量 */
	private static final int QUALITY = 80;

	/**
	 * 读取options.uri的图片，缩到maxWidth x maxHeight以内，以JPEG写入options.destFile
	 * (destFile可以就是uri指向的文件)。失败时返回null
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) {
		try {
			// 先只读尺寸，算出采样率
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(context, options.uri, bounds);
			// Doubles while halving once more still leaves both sides at or above the limits; e.g.
			// 4000x3000 with limits 800x600 goes to 2 (2000x1500) and then 4 (1000x750), and stops
			// because 4000/8 = 500 is below 800.
			int sample = 1;
			while (options.maxWidth > 0 && options.maxHeight > 0
					&& bounds.outWidth / (sample * 2) >= options.maxWidth
					&& bounds.outHeight / (sample * 2) >= options.maxHeight) {
				sample *= 2;
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sample;
			Bitmap bitmap = decode(context, options.uri, decodeOptions);
			if (bitmap == null) {
				LogUtil.e(TAG, "图片无法解码 " + options.uri);
				return null;
			}
			// 再按比例缩到最大宽高以内
			float scale = Math.min((float) options.maxWidth / bitmap.getWidth(),
					(float) options.maxHeight / bitmap.getHeight());
			// For the example, 1000x750 scales by min(0.8, 0.8) to 800x600; a zero or negative
			// limit, or an image already inside the limits, gives a scale outside (0, 1) and keeps
			// the decoded size.
			if (scale > 0 && scale < 1) {
				int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
				int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			FileOutputStream out = new FileOutputStream(options.destFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
				out.flush();
			} finally {
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			LogUtil.e(TAG, "压缩图片失败 " + e.toString());
			return null;
		}
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/**
	 * 压缩参数
	 */
	public static class CompressOptions {
		/** 源图片 */
		public Uri uri;
		/** 压缩结果写入的文件 */
		public File destFile;
		/** 最大宽度 */
		public int maxWidth;
		/** 最大高度 */
		public int maxHeight;
	}

}
