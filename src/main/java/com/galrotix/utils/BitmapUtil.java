/*
 * Writes bitmaps as PNG files into the photo folder and reads bitmaps back from content URIs. Both
 * methods close their streams through one helper that accepts null and ignores close errors, so
 * callers get a log line or a null result, never an exception from these paths.
 */
package com.galrotix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片保存与读取
 */
public class BitmapUtil {

	/**
	 * 把图片以PNG保存到图片目录(FileManager.getPhotoFile)下，同名文件被覆盖
	 */
	public static void saveFile(Bitmap bitmap, String fileName) {
		// Declared before the try so the finally block can close it even when opening the file
		// fails and it is still null.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(FileManager.getPhotoFile(fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", "保存图片失败 " + e.toString());
		} finally {
			close(out);
		}
	}

	/**
	 * 读取uri指向的图片，读不到时返回null
	 */
	public static Bitmap uriToBitmap(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			LogUtil.e("BitmapUtil", "读取图片失败 " + e.toString());
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

}
