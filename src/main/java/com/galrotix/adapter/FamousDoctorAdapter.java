/*
 * Binds FamousDoctorModel entries to adapter_doctor_item rows with the nickname, the position (or
 * a placeholder when it is empty), the hospital name, and an avatar fetched through
 * ImageNetwrokUtil. Rows are recycled, so each branch sets every view and no value from an earlier
 * doctor remains.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.FamousDoctorModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ImageNetwrokUtil;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class FamousDoctorAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public FamousDoctorAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		FamousDoctorModel model = (FamousDoctorModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_doctor_item, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tvName);
		TextView tvPosition = ViewHolder.get(convertView, R.id.tvPosition);
		TextView tvHostipal = ViewHolder.get(convertView, R.id.tvHostipal);
		ImageView ivAvar = ViewHolder.get(convertView, R.id.ivAvar);
		tvName.setText(model.getNickname());
		// An empty or null position shows a fixed placeholder string instead of leaving the
		// previous row's text in place.
		if (TextUtils.isEmpty(model.getPosition()))
			tvPosition.setText("暂无数据");
		else
			tvPosition.setText(model.getPosition());
		// getHospital must return a non-null object, or the getName call throws
		// NullPointerException.
		tvHostipal.setText(model.getHospital().getName());
		// The avatar is requested only when an image name exists; otherwise a recycled row gets the
		// default avatar back, and the cleared tag keeps a pending load from landing on it.
		if (!TextUtils.isEmpty(model.getImage()))
			ImageNetwrokUtil.getInstance(context).setBitmap(
					"http://www.medapp.example/file/accessImg.api?accessName=" + model.getImage(), ivAvar,
					true);
		else {
			ivAvar.setTag(null);
			ivAvar.setImageResource(R.drawable.homepage_btn_profile_normal);
		}
		return convertView;
	}

}
