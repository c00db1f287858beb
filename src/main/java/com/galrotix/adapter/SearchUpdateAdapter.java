/*
 * Shows question search results with the matched search word highlighted in each title. Callers
 * pass the current query through notifyDataSetChanged(String), which stores it in word before
 * triggering a redraw, so rows built afterwards highlight that word. word stays null until the
 * first such call.
 */
package com.galrotix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class SearchUpdateAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;
	private String word;

	public SearchUpdateAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	/**
	 * The query is stored before the refresh so the rebuilt rows read the new value. The inherited
	 * no-argument notifyDataSetChanged keeps the previous word.
	 */
	public void notifyDataSetChanged(String word) {
		this.word = word;
		super.notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		QuestionModel model = (QuestionModel) dataList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_search_update_item, null);
		}

		TextView tv_description = ViewHolder.get(convertView,
				R.id.tv_description);

		TextView tv_information = ViewHolder.get(convertView,
				R.id.tv_information);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_person_size = ViewHolder.get(convertView,
				R.id.tv_person_size);

		tv_information.setText("彩虹育儿-" + model.getDoctorName() + " "
				+ model.getDoctorReplaySize() + "个回复");

		tv_person_size.setText("已有" + model.getRewardSize() + "人答谢");
		tv_time.setText(StringUtil.getTimeDescription(model.getReplayDate()));
		// DataManager colours the title from the stored word and the model's match index. The base
		// colour is grey (80, 80, 80) and the match is red.
		dataManager.setTextViewSearchColor(tv_description, model.getTitle(),
				word, model.getSearchWordIndex(),
				Color.argb(255, 80, 80, 80),
				Color.argb(255, 255, 0, 0));

		return convertView;
	}
}
