/*
 * Shows each RepliesModel as one adapter_question_detail_item row in which the medicine answer
 * view is hidden on every bind and the QuestionAnswerView is made visible and given the reply. An
 * optional doctor ID stored through setDoctorID is passed to each answer view bound after it is
 * set.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.RepliesModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.questionlistview.QuestionAnswerView;
import com.galrotix.views.questionlistview.QuestionMedicineAnswerView;

import java.util.List;

public class QuestionDetailAdapter<T extends BaseModel> extends Adapter {
	DataManager dataManager;
	/**
	 * Null until setDoctorID is called; while it is null, bound rows are not given a doctor ID.
	 */
	private String doctorID;


	public QuestionDetailAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		RepliesModel model = (RepliesModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_question_detail_item, null);
		}
		QuestionAnswerView answer_view = ViewHolder.get(convertView,
				R.id.answer_view);
		QuestionMedicineAnswerView answer_medicine_view = ViewHolder.get(
				convertView, R.id.answer_medicine_view);
		answer_medicine_view.setVisibility(View.GONE);
		// The ID is pushed only when it is non-null, so a recycled answer view keeps whatever ID
		// it received earlier.
		if (doctorID != null) {
			answer_view.setDoctorID(doctorID);
		}
		answer_view.setVisibility(View.VISIBLE);
		answer_view.setResponseData(model);
		return convertView;
	}

	public String getDoctorID() {
		return doctorID;
	}

	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}

}
