/*
 * Shows each OfficeModel in dataList as an adapter_office_item row containing only its name,
 * reusing a recycled row when one is passed in.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.OfficeModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class OfficeAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public OfficeAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Entries that are not OfficeModel instances make this cast throw ClassCastException.
		OfficeModel model = (OfficeModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_office_item, null);
		}
		TextView tvOffice = ViewHolder.get(convertView, R.id.tvOffice);
		// The text is overwritten on each bind, which keeps recycled rows from showing a stale
		// office name.
		tvOffice.setText(model.getName());
		return convertView;
	}

}
