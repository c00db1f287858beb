/*
 * Builds the home bottom bar entirely in code. An ask button is pinned to the right, a search icon
 * sits to its left, and a label plus a horizontally scrolling hot-word row fill the rest.
 * initialize fills that row from a list of HotWordModel. Every tap ends in starting an activity
 * from the stored context: the search page with or without a word, or one of two question pages
 * chosen from an action sheet.
 */
package com.galrotix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.activity.consult.QuestionAddActivity;
import com.galrotix.activity.consult.QuestionWebActivity;
import com.galrotix.activity.home.SearchQuestionActivity;
import com.galrotix.bean.HotWordModel;
import com.galrotix.utils.DipUtil;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog.OnSheetItemClickListener;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog.SheetItemColor;

import java.util.List;

/**
 * 首页底部搜索栏：左边"热搜："和热词（点击按热词搜索），右边搜索按钮（打开搜索页）和提问按钮
 */
public class HomeBottomRelativeLayout extends RelativeLayout {
	/**
	 * Kept for building hot-word views later and for starting activities from click handlers.
	 */
	private Context context;
	// 热词容器
	private LinearLayout ll_hot_words;

	public HomeBottomRelativeLayout(Context context) {
		super(context);
		initializeView(context);
	}

	public HomeBottomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		setBackgroundColor(Color.WHITE);
		int padding = DipUtil.dipToPixels(10);

		// 提问按钮：选择填写咨询单或网页咨询
		TextView tv_ask = new TextView(context);
		// Generated ids let the search icon and the word row be placed with LEFT_OF. The ask
		// button is added first because the others are positioned relative to it.
		tv_ask.setId(View.generateViewId());
		tv_ask.setText("提问");
		tv_ask.setTextColor(Color.WHITE);
		tv_ask.setBackgroundColor(Color.parseColor("#E8413F"));
		tv_ask.setGravity(Gravity.CENTER);
		tv_ask.setPadding(padding, 0, padding, 0);
		tv_ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAskSheet();
			}
		});
		// Fixed 45dp height; the width wraps the text plus 10dp side padding.
		LayoutParams askParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DipUtil.dipToPixels(45));
		askParams.addRule(ALIGN_PARENT_RIGHT);
		askParams.addRule(CENTER_VERTICAL);
		addView(tv_ask, askParams);

		ImageView iv_search = new ImageView(context);
		iv_search.setId(View.generateViewId());
		iv_search.setImageResource(R.drawable.search_icon_search);
		iv_search.setPadding(padding, padding, padding, padding);
		iv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearch(null);
			}
		});
		LayoutParams searchParams = new LayoutParams(DipUtil.dipToPixels(45), DipUtil.dipToPixels(45));
		searchParams.addRule(LEFT_OF, tv_ask.getId());
		searchParams.addRule(CENTER_VERTICAL);
		addView(iv_search, searchParams);

		LinearLayout ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.HORIZONTAL);
		ll_content.setGravity(Gravity.CENTER_VERTICAL);
		ll_content.setPadding(padding, 0, 0, 0);
		TextView tv_label = new TextView(context);
		tv_label.setText("热搜：");
		tv_label.setTextColor(Color.parseColor("#8F8F8F"));
		ll_content.addView(tv_label);
		// Words scroll sideways inside the fixed-height row instead of wrapping, with the scroll
		// bar hidden.
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		ll_hot_words = new LinearLayout(context);
		ll_hot_words.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(ll_hot_words);
		ll_content.addView(scrollView);
		// The MATCH_PARENT width is cut off at the search icon by the LEFT_OF rule, so the label
		// and words take the remaining space on the left.
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dipToPixels(45));
		contentParams.addRule(LEFT_OF, iv_search.getId());
		contentParams.addRule(CENTER_VERTICAL);
		addView(ll_content, contentParams);
	}

	/**
	 * 显示热词
	 */
	public void initialize(List<HotWordModel> hotWordList) {
		// Clearing first makes each call replace the previous words. An empty list leaves only the
		// 热搜 label, and the list must not be null because the loop iterates it directly.
		ll_hot_words.removeAllViews();
		int padding = DipUtil.dipToPixels(8);
		// model is final so each click handler searches with its own word.
		for (final HotWordModel model : hotWordList) {
			TextView tv_word = new TextView(context);
			tv_word.setText(model.getWord());
			tv_word.setTextColor(Color.parseColor("#E8413F"));
			tv_word.setPadding(padding, padding, padding, padding);
			tv_word.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openSearch(model.getWord());
				}
			});
			ll_hot_words.addView(tv_word);
		}
	}

	/**
	 * 提问的两种方式：填写咨询单(QuestionAddActivity)、网页咨询(QuestionWebActivity)
	 */
	private void showAskSheet() {
		new ActionSheetDialog(context).builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("填写咨询单", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						context.startActivity(new Intent(context, QuestionAddActivity.class));
					}
				})
				.addSheetItem("网页咨询", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						context.startActivity(new Intent(context, QuestionWebActivity.class));
					}
				})
				.show();
	}

	/**
	 * 打开搜索页，word 不为空时带入搜索词
	 */
	private void openSearch(String word) {
		Intent intent = new Intent(context, SearchQuestionActivity.class);
		// The search icon passes null so the page opens with no preset term; a hot word is passed
		// under the search extra.
		if (word != null) {
			intent.putExtra("search", word);
		}
		context.startActivity(intent);
	}
}
