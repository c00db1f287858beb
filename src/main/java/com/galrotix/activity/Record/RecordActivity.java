/*
 * Shows the user's own questions (isMine is true) as a paged pull-to-refresh list and opens a
 * question's detail on tap. All loading goes through requestPostQuestionListData: onResume starts
 * a page-1 refresh, and the base class's pull gestures arrive through refreshOrLoadmore with
 * currentPageIndex and scrollState already set. The response callback clears or appends dataList
 * according to scrollState, stops the indicators, and keeps load-more on only while pages remain.
 * A failed request undoes a load-more's page step through stopFailedRefreshOrLoadmore.
 */
package com.galrotix.activity.Record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.adapter.RecordAdapter;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;

import java.util.HashMap;

public class RecordActivity extends BaseListActivity<QuestionModel> {
    /**
     * Wraps the same dataList instance the base class holds, so rows change by editing dataList
     * and then calling notifyDataSetChanged.
     */
    private RecordAdapter<QuestionModel> adapter;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_ask_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        nav_title.setText("咨询记录");
        nav_left.setVisibility(View.GONE);
        adapter = new RecordAdapter<>(context, dataList);
        data_listview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Intent pushQuestionDetail = new Intent(context, QuestionDetailActivity.class);
        // Subtracts one from the row position, so row position 1 opens dataList.get(0); the list's
        // positions run one ahead of dataList.
        pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
        pushQuestionDetail.putExtra("isMine", true);
        pushQuestionDetail.putExtra("isSelection", true);
        startActivity(pushQuestionDetail);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 as a refresh, replacing whatever a load-more appended.
        currentPageIndex = 1;
        scrollState = STATE.REFRESH;
        // Offline, no request goes out and dataList keeps whatever rows it already had.
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, true);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    /**
     * 发送获取提问列表的请求
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, int index, boolean isMine) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", "" + pageSum);
        params.put("index", "" + index);       //分页请求第一页传1
        params.put("isMine", "" + isMine);       //个人提问列表或互相问诊列表
        // The callback compares against index, the page this request asked for, not whatever
        // currentPageIndex holds when the response arrives.
        VolleyUtil.getIntance().httpPost(RecordActivity.this, "https://www.consult-app.example/api/context/userQuestionList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // A state of 0 sends the user to log in again and leaves dataList untouched.
                if (response.getIntValue("state") == 0) {
                    //重新登录
                    dataManager.againLogin(response.getString("message"), RecordActivity.this);
                } else {
                    // A refresh replaces the rows, while a load-more appends the new page after
                    // the rows already shown.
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
                // On a network error, a load-more steps currentPageIndex back so that the next
                // pull asks for the same page again.
                stopFailedRefreshOrLoadmore();
            }
        }, false);
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {
        super.refreshOrLoadmore(currentPageIndex, state);
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, true);
        } else {
            // This path started from a pull gesture, so the running indicator must be stopped here
            // and a load-more's page increment undone.
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
            stopFailedRefreshOrLoadmore();
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only on a second back press within 2000 ms of the hint; a slower press shows the
        // hint again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            DataManager.getInstance(this).showToast(R.string.app_exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
