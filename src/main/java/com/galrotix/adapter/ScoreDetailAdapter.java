/*
 * Shows one row per points transaction, with a label for the deal type, the time, the running
 * total and the signed change in points. The deal type is a string code compared against '1' to
 * '5'. A recycled row is reused, and a new one is inflated only when none is passed.
 */
package com.galrotix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.ScoreDetailModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class ScoreDetailAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public ScoreDetailAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);

	}

	@SuppressLint("SdCardPath")
	@Override
	public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
		ScoreDetailModel model = (ScoreDetailModel) dataList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_score_item, null);
		}
		TextView tvDealType = ViewHolder.get(convertView, R.id.tvDealType);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		TextView tvCount = ViewHolder.get(convertView, R.id.tvCount);
		TextView tvRemark = ViewHolder.get(convertView, R.id.tvRemark);
		// type must be non-null, since equals is called on it. A code outside '1' to '5' matches
		// no branch and leaves the label as it was on the reused or newly inflated view.
		String type = model.getDealType();
		if (type.equals("1")) {
			tvDealType.setText("分享");
		}
		if (type.equals("2")) {
			tvDealType.setText("兑换");
		}
		if (type.equals("3")) {
			tvDealType.setText("答谢并分享");
		}
		if (type.equals("4")) {
			tvDealType.setText("答谢");
		}
		if (type.equals("5")) {
			tvDealType.setText("注册");
		}
		tvTime.setText(model.getCreateDate());
		tvCount.setText("总积分：" + model.getIntegralCount());
		// Only code '2', the exchange, is shown as a deduction, so 50 becomes '-50'. Every other
		// code, unknown ones included, gets a '+'.
		if (type.equals("2")) {
			tvRemark.setText("-" + model.getDealIntegral());
		} else {
			tvRemark.setText("+" + model.getDealIntegral());
		}
		return convertView;
	}
}
