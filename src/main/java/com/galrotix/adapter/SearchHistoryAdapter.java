/*
 * Lists past search words, one text row per SearchHistoryBean. The history-item layout is inflated
 * only when no recycled row is passed.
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
import com.galrotix.dao.SearchHistoryBean;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class SearchHistoryAdapter<T extends BaseModel> extends Adapter {

	public SearchHistoryAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// The raw list is cast per element, so it must hold SearchHistoryBean objects whatever T
		// is declared as.
		SearchHistoryBean model = (SearchHistoryBean) dataList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_search_history_item, null);
		}
		TextView tv_word = ViewHolder.get(convertView, R.id.tv_word);

		tv_word.setText(model.getWord());
		return convertView;
	}
}
