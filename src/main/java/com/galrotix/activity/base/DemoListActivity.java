/*
 * Paged question list with the same request and paging flow as the consult record screen, but it
 * sends no isMine flag and does not load in onResume, so data arrives only through the base
 * class's pull gestures. refreshOrLoadmore calls requestPostQuestionListData for the page the base
 * class set. The response clears or appends dataList according to scrollState, stops the
 * indicators, and enables load-more while index is below the rounded-up page count. Network errors
 * and a missing network both roll back a load-more's page through stopFailedRefreshOrLoadmore.
 */
package com.galrotix.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.adapter.RecordAdapter;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;

import java.util.HashMap;

public class DemoListActivity extends BaseListActivity<QuestionModel> {

    /**
     * Wraps the base class's dataList, so editing that list and calling notifyDataSetChanged
     * updates the rows.
     */
    private RecordAdapter<QuestionModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_ask_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("咨询记录");
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        adapter = new RecordAdapter<>(context, dataList);
        data_listview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds nothing to the base behaviour; tapping a row opens no screen.
        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onResume() {
        // Nothing is requested here, so the list stays empty until the user pulls to refresh.
        super.onResume();
    }

    /**
     * 发送获取提问列表的请求
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", "" + pageSum);
        params.put("index", "" + index);       //分页请求第一页传1
        // The callback checks index, the page this request asked for, not the current value of
        // currentPageIndex.
        VolleyUtil.getIntance().httpPost(DemoListActivity.this, "https://www.consult-app.example/api/context/userQuestionList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // A state of 0 sends the user to log in again and leaves dataList as it was.
                if (response.getIntValue("state") == 0) {
                    //重新登录
                    dataManager.againLogin(response.getString("message"), DemoListActivity.this);
                } else {
                    // A refresh replaces the rows, while a load-more appends the new page.
                    if (scrollState == STATE.REFRESH) {
                        dataList.clear();
                    }
                    dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), QuestionModel.class));
                    stopRefreshOrLoadmore();
                    adapter.notifyDataSetChanged();
                    //控制加载更多是否显示
                    int count = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                    if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                        count++;
                    }
                    if (index < count) {
                        data_listview.setPullLoadEnable(true);
                    } else {
                        data_listview.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // On error, a load-more steps the page back so the next pull asks for it again.
                stopFailedRefreshOrLoadmore();
            }
        }, false);
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {
        super.refreshOrLoadmore(currentPageIndex, state);
        // Without a network no request is sent: the refresh or load-more indicator is stopped and
        // a load-more goes back to the page it could not get.
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
            stopFailedRefreshOrLoadmore();
        }
    }
}
