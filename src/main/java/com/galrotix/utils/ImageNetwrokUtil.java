/*
 * Loads remote images into ordinary ImageViews through a Volley ImageLoader built from the
 * VolleyUtil request queue and an HttpImageCache instance. The singleton is rebuilt whenever a
 * caller's application context differs from the stored one.
 */
package com.galrotix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galrotix.https.VolleyUtil;
import com.galrotix.views.image.HttpImageCache;

/**
 * 网络图片加载到普通ImageView(Volley ImageLoader，与HttpImageView共用队列和缓存)
 */
public class ImageNetwrokUtil {

	private static ImageNetwrokUtil instance;

	private Context mContext;
	private ImageLoader imageLoader;

	private ImageNetwrokUtil(Context context) {
		mContext = context.getApplicationContext();
		imageLoader = new ImageLoader(VolleyUtil.getHttpImageViewQueue(mContext), HttpImageCache.newInstance());
	}

	public static synchronized ImageNetwrokUtil getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new ImageNetwrokUtil(context);
		}
		return instance;
	}

	/**
	 * 加载url图片到view；isRound 为 true 时显示成圆形(头像)
	 * 列表复用view时只显示最后一次请求的图片
	 */
	public void setBitmap(final String url, final ImageView view, final boolean isRound) {
		// The tag records the latest url for this view; if a reused row is retagged from url A to
		// url B, A's late response fails the equality check below and is ignored.
		view.setTag(url);
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// Volley's ImageLoader first reports an immediate response with a null bitmap when
				// the image is not cached, and this check skips that call.
				if (bitmap == null || !url.equals(view.getTag())) {
					return;
				}
				view.setImageBitmap(isRound ? ImageCropUtil.toRoundBitmap(bitmap) : bitmap);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("ImageNetwrokUtil", "图片加载失败 " + url);
			}
		});
	}

}
