/*
 * Shows the user's notifications in a paged pull-to-refresh list with two tabs: question notices
 * (type 1) and system notices (type 2). initializeView loads the first question page, then
 * initializeData may switch tabs from the intent's push_type_id. Each tab change clears dataList,
 * resets the page to 1 and requests again, and refreshOrLoadmore from the base list class asks for
 * further pages of the current tab. Every reply lands in requestPostNotifyListData's callback,
 * which fills the list, toggles the empty message and enables loading more only while pages
 * remain. Tapping a row opens question details only on the question tab.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.adapter.NotifyInformationAdapter;
import com.galrotix.bean.NotifyModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.HashMap;

/**
 * 通知消息类，可以查看系统的提示消息未读
 */
public class MessageActivity extends BaseListActivity<NotifyModel> implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "NotifyInformationActivity";
    private RadioGroup rg_select;
    private RadioButton rb_question,
            rb_systom;
    private NotifyInformationAdapter<NotifyModel> adapter;
    private TextView tv_no_data;
    /**
     * Tab whose notices dataList holds; it is sent as the request's type and compared with the
     * type each reply was asked for, and starts at 1 so the first load is the question tab.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_information_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("消息中心");
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
        tv_no_data.setText("暂无消息记录");
        // The adapter shares dataList, so clearing or appending to that list in the callbacks
        // changes what the list view shows.
        adapter = new NotifyInformationAdapter<NotifyModel>(this, dataList);
        data_listview.setAdapter(adapter);
        rg_select = ViewHolder.init(this, R.id.rg_select);
        rb_question = ViewHolder.init(this, R.id.rb_question);
        rb_systom = ViewHolder.init(this, R.id.rb_systom);
        rg_select.setOnCheckedChangeListener(this);
        rb_question.setSelected(true);
        rb_question.setTextColor(Color.RED);
        // The first page of question notices is requested here, before initializeData reads the
        // push extra, so the question tab loads first.
        requestPostNotifyListData(dataManager.readTempData("access_token"),
                Constants.PAGE_SIZE, currentPageIndex, type);
    }

    @Override
    protected void initializeData() {
        // A push with type id "1" checks the question tab; any other non-blank id checks the
        // system tab, which fires onCheckedChanged and reloads with type 2. With no id, the
        // question page requested in initializeView stays.
        if (!StringUtil.isBlank(getIntent().getStringExtra("push_type_id"))) {
            if (getIntent().getStringExtra("push_type_id").equals("1")) {
                rb_question.setChecked(true);
            } else {
                rb_systom.setChecked(true);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows lead nowhere while the adapter is in SYSTEM mode. The list view's positions run one
        // ahead of dataList, so tapping position 3 opens the question at dataList index 2.
        if (adapter.getType() == NotifyInformationAdapter.NOTIFY_TYPE.QUESTION) {
            Intent pushQuestionDetail = new Intent(context,
                    QuestionDetailActivity.class);
            pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
            pushQuestionDetail.putExtra("isMine", true);
            pushQuestionDetail.putExtra("isSelection", true);
            startActivity(pushQuestionDetail);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both branches reset the same state so the new tab starts from an empty list at page 1,
        // scrolled to the top. Only the system branch checks the network first, showing a
        // no-signal toast instead of requesting.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_question:
                rb_question.setTextColor(Color.RED);
                rb_systom.setTextColor(Color.BLACK);
                dataList.clear();
                currentPageIndex = 1;
                type = 1;
                requestPostNotifyListData(dataManager.readTempData("access_token"),
                        Constants.PAGE_SIZE, currentPageIndex, type);
                data_listview.setSelection(0);
                break;

            case R.id.rb_systom:
                rb_question.setTextColor(Color.BLACK);
                rb_systom.setTextColor(Color.RED);
                type = 2;
                dataList.clear();
                currentPageIndex = 1;
                if (NetUtil.isNetworkAvailable((Activity) context)) {
                    requestPostNotifyListData(dataManager.readTempData("access_token"),
                            Constants.PAGE_SIZE, currentPageIndex, type);
                } else {
                    dataManager.showToast(R.string.NoSignalException);
                }

                data_listview.setSelection(0);
                break;
            default:
                break;
        }
    }

    /**
     * Posts one page request, where pageSum is the page size and index the 1-based page number.
     * type is final so the callback can compare the tab it asked for with the tab showing when the
     * reply arrives.
     */
    private void requestPostNotifyListData(String accessToken,
                                             int pageSum, int index, final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", "" + pageSum);
        params.put("index", "" + index);
        // 1 问题 2,系统
        params.put("type", "" + type);
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/notificationList.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // A state of 0 sends the user to log in again. Any other state is treated
                        // as success and parsed, unless it answers a tab no longer selected (the
                        // first question page arriving after a push switched to the system tab).
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(response.getString("message"), MessageActivity.this);
                        } else if (type == MessageActivity.this.type) {
                            // A refresh replaces the list with the returned page; a load-more
                            // appends the page to those already shown.
                            if (scrollState == STATE.REFRESH) {
                                dataList.clear();
                            }
                            dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), NotifyModel.class));
                            if (dataList.size() == 0) {
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.GONE);
                            }
                            stopRefreshOrLoadmore();

                            if (type == 1) {
                                adapter.updateNotifyType(NotifyInformationAdapter.NOTIFY_TYPE.QUESTION);
                            } else {
                                adapter.updateNotifyType(NotifyInformationAdapter.NOTIFY_TYPE.SYSTEM);
                            }
                            // Page total is count divided by the page size, rounded up: with 25
                            // notices and a page size of 10, 25 / 10 gives 2 and the remainder 5
                            // adds one, so 3 pages. Loading more stays on while index is below
                            // that, so it is on at page 2 and off at page 3.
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
                        // A failed request hands off to stopFailedRefreshOrLoadmore and leaves
                        // dataList and the empty message as they were.
                        stopFailedRefreshOrLoadmore();
                    }

                }, false);
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {
        super.refreshOrLoadmore(currentPageIndex, state);
        // Fetches the page the base class asks for in the selected tab; the scroll state checked
        // in the reply decides whether that page replaces or extends the list.
        requestPostNotifyListData(dataManager.readTempData("access_token"),
                Constants.PAGE_SIZE, currentPageIndex, type);
    }
}
