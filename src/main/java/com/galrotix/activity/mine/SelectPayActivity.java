/*
 * Lets the user pick a payment method and returns the choice to the calling activity as the int
 * extra "pay". The list holds three placeholder rows drawn by the adapter. The click handler maps
 * the first two positions to codes and reports the rest as not yet available.
 */
package com.galrotix.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.adapter.SelectPayAdapter;
import com.galrotix.bean.BaseModel;
import com.galrotix.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "SelectPayActivity";

	private SelectPayAdapter<BaseModel> adapter;
	private List<BaseModel> dataList = new ArrayList<BaseModel>();
	private ListView data_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置默认布局
		this.setContentView(R.layout.select_pay_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeView() {

		// The title is set here, because this class does not override initializeNavigation.
		nav_title.setText("支付方式");

		data_listview = ViewHolder.init(this, R.id.data_listview);
		adapter = new SelectPayAdapter<BaseModel>(context, dataList);
		data_listview.setAdapter(adapter);
		data_listview.setOnItemClickListener(this);

		// The same BaseModel instance is added three times, so the rows carry no data of their own
		// and differ only by position.
		BaseModel model = new BaseModel();
		dataList.add(model);
		dataList.add(model);
		dataList.add(model);
		adapter.notifyDataSetChanged();

	}


	@Override
	protected void initializeData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 returns pay code 1 and position 1 returns code 3, and both finish with
		// RESULT_OK.
		if (position == 0) {
			Intent data = new Intent();
			data.putExtra("pay", 1);
			setResult(RESULT_OK, data);
			finish();
		} else if (position == 1) {
			Intent data = new Intent();
			data.putExtra("pay", 3);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Any later position only shows a toast and keeps the screen open, so no result is
			// set.
			dataManager.showToast("暂未开通");
		}
	}
}
