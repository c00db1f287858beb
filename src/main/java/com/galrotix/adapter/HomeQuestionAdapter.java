/*
 * Fills item_home_question rows from QuestionModel entries with a tag wrapped in full-width hash
 * signs, the creation date, the title, sex and age joined by a full-width comma, the doctor with a
 * reply count, and a thanks line. The thanks line sets both its text and its colour in each
 * branch, so a recycled row never keeps an earlier colour.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class HomeQuestionAdapter<T extends BaseModel> extends Adapter {
	DataManager dataManager;

	public HomeQuestionAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		QuestionModel model = (QuestionModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_question, null);
		}
		TextView tv_description = ViewHolder.get(convertView,
				R.id.tv_description);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);
		TextView tv_person = ViewHolder.get(convertView, R.id.tv_person);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		LinearLayout ll_item_frame = ViewHolder.get(convertView, R.id.ll_item_frame);
		RelativeLayout rl_frame = ViewHolder.get(convertView, R.id.rl_frame);
		// For a mark value M the text reads ＃M＃.
		tv_information.setText("＃" + model.getMark() + "＃");
		tvTime.setText(model.getCreateDate());
		tv_description.setText(model.getTitle());
		tv_title.setText(model.getSex() + "，" + model.getAge());
		// With doctor name N and reply count 3, the line is the fixed prefix, then N, a space,
		// then 3 followed by the reply label.
		tv_name.setText("晨光医护-" + model.getDoctorName() + " "
				+ model.getDoctorReplaySize() + "个回复");
		// The reward count is compared as text, so it must be non-null, and only the exact string
		// "0" selects the no-thanks branch.
		if (model.getRewardSize().equals("0")) {
			tv_person.setText("暂无答谢");
			tv_person.setTextColor(context.getResources().getColor(R.color.text_color));
		} else {
			tv_person.setText(model.getRewardSize()
					+ "人答谢");
			tv_person.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}
}
