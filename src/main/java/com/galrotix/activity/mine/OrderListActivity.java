/*
 * Lists the user's appointment records page by page and opens the detail screen for a tapped row.
 * The base list class supplies dataList, the pull list view, the page index and the scroll state.
 * initializeView makes the first request, and refreshOrLoadmore repeats it with the index and
 * state the base class passes. Each answer either replaces (refresh) or extends (load more)
 * dataList. Pull-to-load is then switched on only while more pages remain.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.OrderAdapter;
import com.galrotix.bean.OrderModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

public class OrderListActivity extends BaseListActivity<OrderModel> {

    private TextView tv_no_data;
    private OrderAdapter<OrderModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_list_layout);

        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();

        nav_title.setText("兑换记录");
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        // The adapter is built over dataList itself, so later changes to the list appear after
        // notifyDataSetChanged.
        adapter = new OrderAdapter<OrderModel>(context, dataList);
        data_listview.setAdapter(adapter);
        tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostOrderListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Bundle bundle = new Bundle();
        // Row positions in the list view run one ahead of dataList, so position 1 maps to index 0.
        bundle.putString("appointmentId", dataList.get(position - 1).getId());
        gotoActivity(OrderDetailActivity.class, bundle);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void requestPostOrderListData(String accessToken,
                                          int pageSum, int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        VolleyUtil.getIntance().httpPost(this, "https://www.service-host.example/api/context/appointmentRecord.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // Only state 0 is treated as a login failure; any other state is handled
                        // as data.
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(response.getString("message"), OrderListActivity.this);
                        } else {
                            // A refresh clears the list so the first page is not appended to stale
                            // rows; a load more keeps the rows and appends to them.
                            if (scrollState == STATE.REFRESH) {
                                dataList.clear();
                            }
                            dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), OrderModel.class));
                            stopRefreshOrLoadmore();
                            adapter.notifyDataSetChanged();

                            // Rounds the record count up to whole pages. With a page size of 10, a
                            // count of 25 gives 2, and the remainder of 5 adds one, so there are 3
                            // pages.
                            int maxPage = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                            if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                                maxPage += 1;
                            }

                            // Load more stays on while the requested index is below the page
                            // count; once the index reaches it, further loading is disabled.
                            if (index < maxPage) {
                                data_listview.setPullLoadEnable(true);
                            } else {
                                data_listview.setPullLoadEnable(false);
                            }

                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // Ends the pull gesture as failed and shows the no-data label; dataList
                        // keeps whatever rows it already had.
                        stopFailedRefreshOrLoadmore();
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                }, false);
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
        // The request uses the page index handed in by the base list class; with no network only a
        // toast appears.
        super.refreshOrLoadmore(currentPageIndex, scrollState);
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostOrderListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }
}
