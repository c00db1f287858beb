/*
 * Lists HotWordModel entries as adapter_hot_word_item rows, each showing only the word, and
 * inflates a new row only when none is recycled.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.HotWordModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class HotWordsAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public HotWordsAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Every element of dataList must be a HotWordModel for this cast to succeed.
		HotWordModel model = (HotWordModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_hot_word_item, null);
		}
		TextView tvHot = ViewHolder.get(convertView, R.id.tvHot);
		// setText overwrites any word left over from a recycled row.
		tvHot.setText(model.getWord());
		return convertView;
	}

}
