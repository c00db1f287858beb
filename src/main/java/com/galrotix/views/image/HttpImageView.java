/*
 * Shows an image fetched over HTTP through Volley. Each loadHttpImage call builds an ImageLoader
 * from the request queue VolleyUtil gives for the stored context plus an HttpImageCache instance,
 * then passes the URL and loader to setImageUrl. The placeholder and error resource ids start at 0
 * and are pushed to the parent view at construction and again by their setters.
 */
package com.galrotix.views.image;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.galrotix.https.VolleyUtil;

/**
 * Volley框架的图片加载
 *
 */
public class HttpImageView extends NetworkImageView
{

	/**
	 * 日志输出标志
	 **/
	private static final String TAG = "HttpImageView";

	// 加载图片
	private ImageLoader mImageLoader;
	// 当前上下文
	private Context context;

	// 加载中图片
	private int default_image = 0;
	// 加载失败图片
	private int error_image = 0;

	/**
	 * @param context
	 */
	public HttpImageView(Context context)
	{
		super(context);

		initialize(context);

	}

	/**
	 * @param context
	 * @param attrs
	 */
	public HttpImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize(context);
	}

	/**
	 * 初始化
	 */
	private void initialize(Context context)
	{
		this.context = context;

		this.setDefaultImageResId(default_image);
		this.setErrorImageResId(error_image);

	}

	/**
	 * 加载网络图片
	 */
	public void loadHttpImage(String url_image)
	{

		// A new loader is built on every call, using the context that initialize stored from the
		// constructor.
		mImageLoader = new ImageLoader(VolleyUtil.getHttpImageViewQueue(this.context), HttpImageCache.newInstance());
		setImageUrl(url_image, mImageLoader);

	}

	/**
	 * 加载网络图片
	 */
	public void loadHttpImage(String url_image, IHttpImageCallbak mIHttpImageCallbak)
	{
		// The callback is registered first, so it is already set when the single-argument overload
		// calls setImageUrl.
		setIHttpImageCallbak(mIHttpImageCallbak);

		loadHttpImage(url_image);

	}

	/**
	 * 加载中显示图片
	 * @param default_image
	 */
	public void setDefault_image(int default_image) {
		this.default_image = default_image;
		this.setDefaultImageResId(default_image);
	}

	/**
	 * 加载失败显示图片
	 * @param error_image
	 */
	public void setError_image(int error_image) {
		this.error_image = error_image;
		this.setErrorImageResId(error_image);
	}


}
