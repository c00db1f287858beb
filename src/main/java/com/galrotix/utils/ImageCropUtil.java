/*
 * Drives photo selection for an activity. A bottom sheet offers camera, gallery and optionally
 * delete, and each choice starts a system activity whose result returns to the activity's
 * onActivityResult under request code 3023, 3020 or 3021. startPhotoZoom sends a picked URI to a
 * square crop. getmCurrentPhotoFile, uri2File and getRequestImageFile then hand out the resulting
 * files. One shared instance carries the camera file, crop file and cropped bitmap between these
 * calls, so each new camera or crop launch replaces the previous file.
 */
package com.galrotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog.OnSheetItemClickListener;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog.SheetItemColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片选择：拍照(3023)、相册(3020)、裁剪(3021)，以及删除图片的回调
 * 结果都回到发起的Activity的onActivityResult
 */
public class ImageCropUtil {

	private static final String TAG = "ImageCropUtil";

	/** 从相册选择 */
	private static final int PHOTO_PICKED_WITH_DATA = 3020;
	/** 裁剪 */
	private static final int PHOTO_CROP = 3021;
	/** 拍照 */
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Single shared instance; getInstance swaps in the caller's context on every call, so uri2File
	 * and startPhotoZoom use whichever context asked last.
	 */
	private static ImageCropUtil instance;

	private Context mContext;
	private RemoveImageViewCallback removeImageViewCallback;
	/** 拍照得到的图片 */
	private File mCurrentPhotoFile;
	/** 裁剪后得到的图片 */
	public File requestFile;
	/** 裁剪返回的图片 */
	public Bitmap cameraBitmap;

	/**
	 * 全应用一个实例，context换成最近一次调用者的
	 */
	public static synchronized ImageCropUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCropUtil();
		}
		instance.mContext = context;
		return instance;
	}

	public void setRemoveImageViewCallback(RemoveImageViewCallback callback) {
		this.removeImageViewCallback = callback;
	}

	/**
	 * 拍照 / 从相册选择
	 */
	public void showPhotoGraphOrAlbum(Activity activity) {
		showSheet(activity, false);
	}

	/**
	 * 拍照 / 从相册选择 / 删除
	 */
	public void showPhotoGraphOrAlbumOrDelete(Activity activity) {
		showSheet(activity, true);
	}

	private void showSheet(final Activity activity, final boolean withDelete) {
		// 网页(JS)里调用时不在主线程
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new sheet is built on every call, so items never pile up across shows; camera
				// and gallery always get which values 1 and 2, and delete is 3.
				ActionSheetDialog dialog = new ActionSheetDialog(activity).builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doTakePhoto(activity);
							}
						})
						.addSheetItem("从相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								doPickPhotoFromGallery(activity);
							}
						});
				if (withDelete) {
					dialog.addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// 回调弹出这个菜单的页面，而不是最后注册的那个
							RemoveImageViewCallback callback = activity instanceof RemoveImageViewCallback
									? (RemoveImageViewCallback) activity : removeImageViewCallback;
							if (callback != null) {
								callback.removeImageUpdate();
							}
						}
					});
				}
				dialog.show();
			}
		});
	}

	/**
	 * 拍照，照片写入新的 mCurrentPhotoFile
	 */
	private void doTakePhoto(Activity activity) {
		// A fresh time-named file is chosen before each launch, and the camera is told to write
		// its photo there through EXTRA_OUTPUT; getmCurrentPhotoFile returns this same file
		// afterwards.
		mCurrentPhotoFile = FileManager.getPhotoFile("IMG_" + timeName() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * 从相册选择，结果在 data.getData()
	 */
	private void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 裁剪成正方形，结果图片在返回的 "data" 中，同时写入 requestFile
	 */
	public void startPhotoZoom(Uri uri) {
		// A new crop file and a cleared cameraBitmap start each crop, so getRequestImageFile will
		// not write a bitmap from an earlier crop into this file.
		requestFile = FileManager.getPhotoFile("CROP_" + timeName() + ".png");
		cameraBitmap = null;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values with a 200 by 200 output ask the crop activity for a small square
		// image.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// The crop is then launched from mContext cast to Activity, so the latest getInstance call
		// must have passed an activity.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(requestFile));
		((Activity) mContext).startActivityForResult(intent, PHOTO_CROP);
	}

	/**
	 * 裁剪结果文件；已有裁剪返回的图片(cameraBitmap，可能已处理成圆形)时先把它以PNG写入
	 */
	public File getRequestImageFile() {
		// Without a prior startPhotoZoom, a new time-named path is made so the method still
		// returns a file.
		if (requestFile == null) {
			requestFile = FileManager.getPhotoFile("CROP_" + timeName() + ".png");
		}
		// A null cameraBitmap leaves the file as the crop activity wrote it; a set bitmap
		// overwrites it as full-quality PNG, and a write failure is only logged, with the file
		// returned either way.
		if (cameraBitmap != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(requestFile);
				cameraBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (IOException e) {
				LogUtil.e(TAG, "保存裁剪图片失败 " + e.toString());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return requestFile;
	}

	/**
	 * 拍照的图片文件
	 */
	public File getmCurrentPhotoFile() {
		// Without a prior camera launch, a new time-named path is returned rather than null.
		if (mCurrentPhotoFile == null) {
			mCurrentPhotoFile = FileManager.getPhotoFile("IMG_" + timeName() + ".jpg");
		}
		return mCurrentPhotoFile;
	}

	/**
	 * uri对应的文件：file:// 直接取路径，content:// 查媒体库的路径；
	 * 查不到路径时给图片目录下的新文件
	 */
	public File uri2File(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		// Asks the provider for the DATA column, which holds a file path; a provider without that
		// column, or with no rows, leaves path null.
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		if (path != null) {
			return new File(path);
		}
		// Fallback to a new time-named path, so the method never returns null, though nothing from
		// the URI has been written to this file.
		return FileManager.getPhotoFile("ALBUM_" + timeName() + ".jpg");
	}

	/**
	 * 裁成圆形(取中间的正方形)
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// E.g. a 300x200 bitmap gives size 200, left 50 and top 0, so its centre 200x200 square is
		// the part drawn into the circle.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears to transparent and paints an opaque circle; SRC_IN then keeps bitmap pixels only
		// inside the circle and leaves the corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Stamps carry only seconds, so two names of the same kind made within one second are equal.
	 */
	private static String timeName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 选"删除"时回调
	 */
	public interface RemoveImageViewCallback {
		void removeImageUpdate();
	}

}
