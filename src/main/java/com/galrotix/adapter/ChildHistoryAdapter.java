/*
 * Shows the name of each ChildBean in dataList as one adapter_child_history_item row, reusing a
 * recycled row when one is passed in.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.dao.ChildBean;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class ChildHistoryAdapter<T extends BaseModel> extends Adapter {

	public ChildHistoryAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// The cast requires every list entry to be a ChildBean; any other type throws
		// ClassCastException.
		ChildBean model = (ChildBean) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_child_history_item, null);
		}
	
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(model.getName());
		return convertView;
	}

}
