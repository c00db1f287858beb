/*
 * Binds each fortune-account log entry to one adapter_account_money_item row, inflating a row only
 * when no recycled view is passed in. Each row shows the transaction type label, the creation
 * time, the balance behind a fixed label, and the deal amount, whose colour depends on the numeric
 * transaction type.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.FortuneAccountLogModel;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class AccountMoneyAdapter<T extends BaseModel> extends Adapter {

	public AccountMoneyAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Every element of dataList must be a FortuneAccountLogModel, or this cast throws
		// ClassCastException.
		FortuneAccountLogModel model = (FortuneAccountLogModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_account_money_item, null);
		}
	
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		TextView tv_current_money = ViewHolder.get(convertView, R.id.tv_current_money);
		tv_title.setText(model.getTransactionTypeString());
		tv_time.setText(model.getCreateDate());
		tv_money.setText("余额:" + model.getBalance());
		tv_current_money.setText(model.getDealLimitString());
		// transaction types 1 and 4 are shown in green, all others in red
		if(Integer.parseInt(model.getTransactionType()) == 1 || Integer.parseInt(model.getTransactionType()) == 4){
			tv_current_money.setTextColor(Color.argb(255,46,159,35));
		}else{
			tv_current_money.setTextColor(Color.RED);
		}
		return convertView;
	}

}
