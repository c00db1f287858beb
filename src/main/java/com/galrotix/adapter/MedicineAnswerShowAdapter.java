/*
 * Binds MedicineModel entries to adapter_medicine_select_item rows that show a remote image, plus
 * a name and description passed through UnicodeUtil.decodeString. Each bind also sets the
 * container background to the item_selector drawable, so every row, recycled or new, gets the same
 * background.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.MedicineModel;
import com.galrotix.utils.UnicodeUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

import java.util.List;

public class MedicineAnswerShowAdapter<T extends BaseModel> extends Adapter {

	public MedicineAnswerShowAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// The cast requires each element of dataList to be a MedicineModel.
		MedicineModel model = (MedicineModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_medicine_select_item, null);
		}
	
		RelativeLayout rl_container = ViewHolder.get(convertView, R.id.rl_container);
		HttpImageView iv_medicine_image = ViewHolder.get(convertView, R.id.iv_medicine_image);
		TextView tv_medicine_name = ViewHolder.get(convertView, R.id.tv_medicine_name);
		TextView tv_medicine_description = ViewHolder.get(convertView, R.id.tv_medicine_description);
		rl_container.setBackgroundResource(R.drawable.item_selector);
		// The image name is appended unencoded as the accessName query parameter, and a load is
		// requested on every bind with no empty-name check.
		iv_medicine_image.loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName=" + model.getMedicineImageUrl());
		// The name and description are decoded with UnicodeUtil.decodeString before display; the
		// model fields themselves are passed in undecoded.
		tv_medicine_name.setText(UnicodeUtil.decodeString(model.getMedicineName()));
		tv_medicine_description.setText(UnicodeUtil.decodeString(model.getMedicineDescription()));
		return convertView;
	}

}
