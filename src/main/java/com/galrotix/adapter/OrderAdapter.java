/*
 * Fills item_order rows from OrderModel entries with the content, the doctor name behind a fixed
 * appointment label, and the appointment split into separate date and time views.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.OrderModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class OrderAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public OrderAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		OrderModel model = (OrderModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
		}
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
		TextView tvDoctorName = ViewHolder.get(convertView, R.id.tvDoctorName);
		TextView tvTimeDate = ViewHolder.get(convertView, R.id.tvTimeDate);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		tvContent.setText(model.getContent());
		tvDoctorName.setText("预约-晨光医护-" + model.getDoctorName());
		// The appointment string is split on every space; element 0 is shown as the date and
		// element 1 as the time.
		String[] times = model.getAppointmentDate().split(" ");
		tvTimeDate.setText(times[0]);
		// Only the first five characters of the time are kept, so 09:30:00 shows as 09:30. With no
		// space, or with a time shorter than five characters, this line throws.
		tvTime.setText(times[1].substring(0, 5));
		return convertView;
	}

}
