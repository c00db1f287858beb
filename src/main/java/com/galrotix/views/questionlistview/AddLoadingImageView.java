package com.galrotix.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrotix.R;
import com.galrotix.utils.ViewHolder;

/**
 * 上下加载图片
 *
 */
public class AddLoadingImageView extends FrameLayout
{

	/**
	 * 日志输出标志
	 **/
	private static final String TAG = "AddLoadingImageView";

	private Context context;
	
	private View frame_view;	

	// 图片
	private ImageView view_image;

	// 加载框
	private FrameLayout view_loading;
	
	/**
	 * @param context
	 */
	public AddLoadingImageView(Context context)
	{
		super(context);
		initializeView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public AddLoadingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeView(context);
	}
	
	/**
	 * 初始化视图
	 */
	private void initializeView(Context context)
	{
		this.context = context;
		
		// Passing this as root attaches the inflated layout to this FrameLayout and returns this,
		// so frame_view is the view itself.
		frame_view=LayoutInflater.from(context).inflate(R.layout.view_add_loading_imageview,this);
		
		// The layout must hold an ImageView with id view_image and a FrameLayout with id
		// view_loading, or these assignments fail.
		view_image=ViewHolder.init(frame_view, R.id.view_image);
		view_loading=ViewHolder.init(frame_view, R.id.view_loading);
		
	}

	/**
	 * @return the view_image
	 */
	public ImageView getView_image() {
		return view_image;
	}

	/**
	 * @return the view_loading
	 */
	public FrameLayout getView_loading() {
		return view_loading;
	}	
	
}
