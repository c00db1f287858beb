/*
 * Lists the user's points history page by page on top of BaseListActivity, which supplies
 * dataList, data_listview, currentPageIndex and scrollState. The first page is requested from
 * initializeView once the adapter is attached, and later pages or refreshes come through
 * refreshOrLoadmore. Each response either sends the user to log in again or merges the page into
 * dataList. It then stops the pull indicator and decides whether more pages may be loaded.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.ScoreDetailAdapter;
import com.galrotix.bean.ScoreDetailModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;

import java.util.HashMap;

public class ScoreDetailActivity extends BaseListActivity<ScoreDetailModel> {
	private ScoreDetailAdapter<ScoreDetailModel> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置默认布局
		this.setContentView(R.layout.demo_list_layout);

		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("积分明细");
	}

	@Override
	protected void initializeView() {
		super.initializeView();

		// The adapter wraps the shared dataList itself, so later addAll and clear calls only need
		// notifyDataSetChanged to show up.
		adapter = new ScoreDetailAdapter<ScoreDetailModel>(context, dataList);
		data_listview.setAdapter(adapter);



		// The adapter is set before the first request, so the response always has a list to fill.
		if (NetUtil.isNetworkAvailable((Activity) context)) {
			requestPostScoreListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
		} else {
			dataManager.showToast(R.string.NoSignalException);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);

	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取积分列表
	 *
	 * @param accessToken
	 */
	private void requestPostScoreListData(String accessToken, int pageSum, final int index) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);

		params.put("pageSum", "" + pageSum);
		params.put("index", "" + index);

		VolleyUtil.getIntance().httpPost(ScoreDetailActivity.this, "https://api.clinic.example/money/context/integralList.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// State 0 is treated as an expired session; every other state is handled as
				// success.
				if (response.getIntValue("state") == 0) {
					dataManager.againLogin(response.getString("message"), ScoreDetailActivity.this);
				} else {
					// A refresh replaces the list, while a load-more appends to it.
					if (scrollState == STATE.REFRESH) {
						dataList.clear();
					}

					dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), ScoreDetailModel.class));

					// On success the indicator is stopped here; onError stops it on failure.
					stopRefreshOrLoadmore();
					adapter.notifyDataSetChanged();

					// The page count is count divided by PAGE_SIZE, rounded up. With a page size
					// of 10, a count of 25 gives 2, and the remainder 5 adds one, for 3 pages.
					int page = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
					if( response.getJSONObject("result").getIntValue("count")%Constants.PAGE_SIZE!=0 ){
						page += 1;
					}
					// Load-more stays enabled while the requested index is below the page count.
					// In that example, index 2 keeps it on and index 3 turns it off.
					if ( index<page) {
						data_listview.setPullLoadEnable(true);
					} else {
						data_listview.setPullLoadEnable(false);
					}
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				// stopFailedRefreshOrLoadmore lets the base class end the refresh or load-more
				// that failed.
				stopFailedRefreshOrLoadmore();
			}
		}, false);
	}

	@Override
	protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
		// The base class is called before the request goes out, and the response later reads
		// scrollState to choose between clearing and appending.
		super.refreshOrLoadmore(currentPageIndex, scrollState);
		if (NetUtil.isNetworkAvailable((Activity) context)) {
			requestPostScoreListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
		} else {
			// Offline, this path shows a plain Toast instead of dataManager.showToast.
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

}
