package com.galrotix.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

/**
 * 上下加载药盒图片
 *
 */
public class AddLoadingMedicineImageView extends FrameLayout
{

	/**
	 * 日志输出标志
	 **/
	private static final String TAG = "AddLoadingMedicineImageView";

	private Context context;
	
	private View frame_view;	

	// 图片
	private HttpImageView view_image;

	// 标题
	private TextView tv_title;
	
	/**
	 * @param context
	 */
	public AddLoadingMedicineImageView(Context context)
	{
		super(context);
		initializeView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public AddLoadingMedicineImageView(Context context, AttributeSet attrs)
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
		
		// Inflating with this as root attaches the layout as children of this view, so frame_view
		// is this view itself.
		frame_view=LayoutInflater.from(context).inflate(R.layout.view_add_loading_medicine_imageview,this);
		
		// The layout must declare view_image as an HttpImageView and tv_title as a TextView, or
		// these assignments throw ClassCastException.
		view_image=ViewHolder.init(frame_view, R.id.view_image);
		tv_title=ViewHolder.init(frame_view, R.id.tv_title);
		
	}

	/**
	 * @return the view_image
	 */
	public HttpImageView getView_image() {
		return view_image;
	}

	/**
	 * @return the tv_title
	 */
	public TextView getTv_title() {
		return tv_title;
	}

	
}
