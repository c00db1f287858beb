/*
 * Manages up to eight square image slots for a question, with slots 1–4 in the top row and 5–8 in
 * the bottom row. position is the 1-based number of the next empty slot, and imageViewList holds
 * the slots in display order. Each slot, its image view and its loading view carry the slot's
 * 1-based number as tag. Tapping a slot reports position and that tag through the callback. The
 * host then calls addImageView to fill a slot or deleteImage to remove one, and those methods move
 * slots between rows and renumber the tags.
 */
package com.galrotix.views.questionlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrotix.R;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Screen;
import com.galrotix.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交问题图片视图
 *
 */
public class QuestionAddImageView extends LinearLayout
{

	/**
	 * 日志输出标志
	 **/
	private static final String TAG = "QuestionAddImageView";

	private Context context;
	
	/**
	 * Must be set with setIQuestionAddImageViewCallback before any slot image is tapped, because
	 * the click listeners call it directly.
	 */
	private IQuestionAddImageViewCallback callback;
	
	// 图片列表
	private List<AddLoadingImageView> imageViewList=new ArrayList<AddLoadingImageView>();
	
	// 图片插入位置
	private int position=1;
	
	private View frame_view;	

	// 上方父视图
	private LinearLayout frame_add_top_image_view;
	
	// 下方父视图
	private LinearLayout frame_add_bottom_image_view;

	/**
	 * @param context
	 */
	public QuestionAddImageView(Context context)
	{
		super(context);
		initializeView(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public QuestionAddImageView(Context context, AttributeSet attrs)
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
		
		frame_view=LayoutInflater.from(context).inflate(R.layout.view_question_add_image,this);
		
		frame_add_top_image_view=ViewHolder.init(frame_view, R.id.frame_add_top_image_view);
		frame_add_bottom_image_view=ViewHolder.init(frame_view, R.id.frame_add_bottom_image_view);
		
		addFirstImageView();
		
	}


	/**
	 * 第一张图片
	 */
	private void addFirstImageView()
	{
		int widthPixels=Screen.getInstance().widthPixels;
		// Four slots share the screen width minus 16dp. For example, on a 1080-pixel screen where
		// 16dp is 48 pixels, each slot is (1080-48)/4 = 258 pixels square, including the 4dp
		// padding.
		int width=(widthPixels-DipUtil.dipToPixels(16))/4;
		int height=(widthPixels-DipUtil.dipToPixels(16))/4;
		
		final AddLoadingImageView image=new AddLoadingImageView(context);
		image.setTag(position);
		image.getView_image().setTag(position);
		image.getView_loading().setTag(position);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
		image.setLayoutParams(layoutParams);
		
		image.getView_image().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer index=(Integer)v.getTag();
				// position is read when the tap happens, not when the listener was made, so the
				// callback gets the current next-empty slot number; index is the tag that
				// deleteImage keeps renumbered.
				callback.onAddImage(position, index);
			}
		});
		
		frame_add_top_image_view.addView(image);
		
		imageViewList.add(image);
	}
	
	/**
	 * 清空增加的图片信息
	 */
	public void deleteAllImage()
	{
		// An empty list leaves the view unchanged. Otherwise each slot is removed from both rows
		// because it may sit in either one, and the view resets to one empty first slot.
		if(imageViewList.size()>0)
		{
			for(int i=0;i<imageViewList.size();i++)
			{
				frame_add_top_image_view.removeView(imageViewList.get(i));
				frame_add_bottom_image_view.removeView(imageViewList.get(i));
			}
			imageViewList.clear();
			position=1;
			addFirstImageView();
		}
	}
	
	/**
	 * 删除图片
	 * index  角标
	 */
	public void deleteImage(int index)
	{
		// index is 1-based, and slots 1–4 sit in the top row. If the bottom row holds anything
		// (position at least 5), its first slot, list entry 4, moves up to refill the top row.
		if(index<5)
		{
			frame_add_top_image_view.removeView(imageViewList.get(index-1));			

			if(this.position>=5)
			{
				frame_add_bottom_image_view.removeView(imageViewList.get(4));
				
				frame_add_top_image_view.addView(imageViewList.get(4));
				
				// At position 9 all eight slots were full and no empty slot existed, so an empty
				// one is appended to the bottom row.
				if(this.position==9)
				{
					addEmptyImage();
				}
			}
			
		}
		else
		{
			frame_add_bottom_image_view.removeView(imageViewList.get(index-1));
			
			if(this.position==9)
			{
				addEmptyImage();
			}
		}

		// The list entry is removed only after the row changes, because those changes address
		// slots by their list indexes before removal. For example, with position 9, deleting index
		// 2 moves slot 5 up, appends an empty ninth entry, then drops entry 1, which leaves eight
		// entries and position 8.
		imageViewList.remove(index-1);
		
		this.position--;

		// Restores tags 1..n in list order, including the new empty slot that addEmptyImage tagged
		// with the old position.
		for(int i=0;i<imageViewList.size();i++)
		{
			imageViewList.get(i).setTag(i+1);
			imageViewList.get(i).getView_image().setTag(i+1);
			imageViewList.get(i).getView_loading().setTag(i+1);			
		}
	}
	
	/**
	 * 用于删除重新添加一个空视图
	 */
	private void addEmptyImage()
	{
		int widthPixels=Screen.getInstance().widthPixels;
		int width=(widthPixels-DipUtil.dipToPixels(16))/4;
		int height=(widthPixels-DipUtil.dipToPixels(16))/4;
		
		AddLoadingImageView image=new AddLoadingImageView(context);
		image.setTag(position);
		image.getView_image().setTag(position);
		image.getView_loading().setTag(position);
		image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
		image.setLayoutParams(layoutParams);
		
		image.getView_image().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer index=(Integer)v.getTag();
				callback.onAddImage(position, index);
			}
		});
		
		frame_add_bottom_image_view.addView(image);
		
		imageViewList.add(image);
		
		invalidate();
	}

	
	/**
	 * 设置增加图片回调函数
	 * callbak  响应函数
	 */
	public void setIQuestionAddImageViewCallback(IQuestionAddImageViewCallback callbak)
	{
		this.callback=callbak;
	}


	/**
	 * @return the imageViewList
	 */
	public List<AddLoadingImageView> getImageViewList() {
		// Returns the internal list itself, not a copy.
		return imageViewList;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}	
	
	/**
	 * 在指定位置添加一张视图
	 * index    角标
	 */
	public void addImageView(Bitmap bitmap,int index)
	{
		// An index below position points at a slot that is already filled, so only its bitmap is
		// replaced. Any other index fills the empty slot at position instead.
		if(index<this.position)
		{
			imageViewList.get(index-1).getView_image().setImageBitmap(bitmap);
		}
		else
		{
			imageViewList.get(this.position-1).getView_image().setImageBitmap(bitmap);
			
			this.position++;
			
			// When position reaches 9, all eight slots are full and no new empty slot is added.
			// For example, filling slot 4 makes position 5, so the new empty slot goes in the
			// bottom row.
			if(this.position!=9)
			{
				int widthPixels=Screen.getInstance().widthPixels;
				int width=(widthPixels-DipUtil.dipToPixels(16))/4;
				int height=(widthPixels-DipUtil.dipToPixels(16))/4;
				

				AddLoadingImageView image=new AddLoadingImageView(context);
				image.setTag(this.position);
				image.getView_image().setTag(this.position);
				image.getView_loading().setTag(this.position);
				image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
				
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
				image.setLayoutParams(layoutParams);
				
				image.getView_image().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer index=(Integer)v.getTag();
						callback.onAddImage(position, index);
					}
				});
				
				if(this.position<5)
				{
					frame_add_top_image_view.addView(image);
				}
				else
				{
					frame_add_bottom_image_view.addView(image);
				}
				
				imageViewList.add(image);
			}
		}
	}
	
	/**
	 * index below position means an already filled slot was tapped, and index equal to position
	 * means the empty slot was tapped.
	 */
	public interface IQuestionAddImageViewCallback
	{
		/**
		 * 增加一张图片回调函数
		 * position　角标
		 * index 视图位置
		 */
		public void onAddImage(int position,int index);
	}
}
