/*
 * Shows a search screen that swaps between two modes as the search box changes: an empty box shows
 * hot words from the server and the local search history, and any text starts a server search
 * whose matches fill a result list. A text watcher on the box drives the mode switch and the
 * search requests, so `setText` calls from history taps, hot-word taps, the clear button and the
 * incoming "search" extra all start the same flow. Tapping a result records the current search
 * text in a local history table capped at 10 entries, reports the word to the server and opens the
 * question detail screen. The history list is reloaded newest-first from that table on each
 * `onResume`.
 */
package com.galrotix.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.adapter.HotWordsAdapter;
import com.galrotix.adapter.SearchHistoryAdapter;
import com.galrotix.adapter.SearchUpdateAdapter;
import com.galrotix.bean.HotWordModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.dao.SearchHistoryBean;
import com.galrotix.dao.SearchHistoryDao;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 名称：搜索问题
 */

public class SearchQuestionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SearchQuestionActivity.class.getSimpleName();
    private ListView data_history_listview, data_update_listview;
    private LinearLayout ll_data_history;
    private EditText et_search;
    private TextView tv_cancel;
    private Button btn_delete;
    /**
     * Backing lists are handed to the adapters once and then only cleared and refilled in place,
     * so the adapters keep seeing the same list objects.
     */
    private List<HotWordModel> hotWordModelList = new ArrayList<>();
    private List<SearchHistoryBean> dataHistoryList = new ArrayList<>();
    private List<QuestionModel> dataUpdateList = new ArrayList<>();
    private SearchHistoryAdapter<SearchHistoryBean> history_adapter;
    private SearchUpdateAdapter<QuestionModel> update_adapter;
    private SearchHistoryDao searchHistoryDao;
    private HotWordsAdapter<HotWordModel> hotAdapter;
    private GridView gvHotWord;
    private LinearLayout llNoData;
    private LinearLayout llHotWord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_question_layout);
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        searchHistoryDao = new SearchHistoryDao(this);
        data_history_listview = ViewHolder.init(this, R.id.data_history_listview);
        ll_data_history = ViewHolder.init(this, R.id.ll_data_history);
        data_update_listview = ViewHolder.init(this, R.id.data_update_listview);
        et_search = ViewHolder.init(this, R.id.et_search);
        tv_cancel = ViewHolder.init(this, R.id.tv_cancel);
        btn_delete = ViewHolder.init(this, R.id.btn_delete);
        gvHotWord = ViewHolder.init(this,R.id.gvHotWord);
        llNoData = ViewHolder.init(this,R.id.llNoData);
        llHotWord = ViewHolder.init(this,R.id.llHotWord);
        tv_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        gvHotWord.setOnItemClickListener(this);
        history_adapter = new SearchHistoryAdapter<>(this, dataHistoryList);
        data_history_listview.setAdapter(history_adapter);
        data_history_listview.setOnItemClickListener(this);
        update_adapter = new SearchUpdateAdapter<>(this, dataUpdateList);
        data_update_listview.setAdapter(update_adapter);
        data_update_listview.setOnItemClickListener(this);
        // Hot words are fetched once per `initializeView`; with no network only a toast is shown
        // and the hot-word grid stays empty.
        if (NetUtil.isNetworkAvailable(this)) {
            requestPostHotWordData(dataManager.readTempData("access_token"));
        }else {
            dataManager.showToast(R.string.NoSignalException);
        }
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //监听搜索框变化
                if (StringUtil.isBlank(et_search.getText().toString().trim())) {
                    llHotWord.setVisibility(View.VISIBLE);
                    ll_data_history.setVisibility(View.VISIBLE);
                    data_update_listview.setVisibility(View.GONE);
                    history_adapter.notifyDataSetChanged();
                    btn_delete.setVisibility(View.GONE);
                    if(llNoData.getVisibility() == View.VISIBLE){
                        llNoData.setVisibility(View.GONE);
                    }
                } else {
                    if(llNoData.getVisibility() == View.VISIBLE){
                        llNoData.setVisibility(View.GONE);
                    }
                    llHotWord.setVisibility(View.GONE);
                    ll_data_history.setVisibility(View.GONE);
                    data_update_listview.setVisibility(View.VISIBLE);
                    // Fires a new search on every text change with page index 1 and page size 50;
                    // late replies for older text are filtered out in the response handler.
                    requestPostHotWordData(dataManager.readTempData("access_token"),et_search.getText().toString().trim(),1,50);
                    btn_delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initializeData() {
        // Runs after `initializeView`, so the watcher is already attached and setting the extra's
        // text immediately starts a search.
        if(!StringUtil.isBlank(getIntent().getStringExtra("search"))){
            et_search.setText(getIntent().getStringExtra("search"));
        }
    }

    /**
     * Builds a fresh adapter on each successful hot-word response rather than notifying an
     * existing one.
     */
    private void initHotWord(){
        hotAdapter = new HotWordsAdapter<>(this, hotWordModelList);
        gvHotWord.setAdapter(hotAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btn_delete:
                // Clearing the text goes through the watcher, which restores the hot-word and
                // history view and hides the clear button.
                et_search.setText("");
                if(llNoData.getVisibility() == View.VISIBLE){
                    llNoData.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void requestPostHotWordData(String access_token){
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken",access_token);
        VolleyUtil.getIntance().httpPost(this, "https://www.medapp.example/api/context/searchHotWord.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Only state 1 replaces the hot words; any other state leaves the previous list as
                // it was.
                if(response.getIntValue("state") == 1){
                    if(hotWordModelList.size() > 0){
                        hotWordModelList.clear();
                    }
                    hotWordModelList.addAll(JSON.parseArray(response.getString("result") ,HotWordModel.class));
                    initHotWord();
                }
            }
            @Override
            public void onError(String error) {
                super.onError(error);
            }
        },false);
    }

    private void requestPostHotWordData(String access_token,final String question,int index,int pageSum){
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken",access_token);
        params.put("word",question);
        params.put("index",index+"");
        params.put("pageSum",pageSum+"");
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/search.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // Drops replies for text the user has already changed, e.g. a request for "ab"
                // answered after the box reads "abc" is ignored, so older results cannot overwrite
                // newer ones.
                if(!question.equals(et_search.getText().toString().trim())){
                    return;//输入已变，这是旧词的结果
                }
                if(dataUpdateList.size() > 0){
                    dataUpdateList.clear();
                }
                // The list is cleared before the state check, so a non-1 state leaves the results
                // empty without showing the no-data view.
                if(response.getIntValue("state") == 1){
                    dataUpdateList.addAll(JSON.parseArray(response.getJSONObject("result").getString("objects") ,QuestionModel.class));
                    if(dataUpdateList.size() == 0){
                        llNoData.setVisibility(View.VISIBLE);
                    }else {
                        llNoData.setVisibility(View.GONE);
                    }
                }
                // Passes the searched word to the adapter along with the refresh.
                update_adapter.notifyDataSetChanged(question);
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                if(!question.equals(et_search.getText().toString().trim())){
                    return;
                }
                if(dataUpdateList.size() > 0){
                    dataUpdateList.clear();
                    update_adapter.notifyDataSetChanged();
                }
            }
        },false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.data_history_listview:
                // Setting the history word starts a search through the watcher; the cursor is then
                // moved to the end of the text.
                et_search.setText(dataHistoryList.get(position).getWord());
                CharSequence text = et_search.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.data_update_listview:
                // In this login state the login prompt replaces the whole tap: nothing is saved,
                // reported or opened.
                if(dataManager.isExtraLogin()){
                    dataManager.selectExtraLogin(this);
                    return;
                }
                // Stores and reports the text in the box, not the tapped question, so history
                // keeps search words.
                insertHistoryData(et_search.getText().toString().trim());
                requestPostSearchConfirmData(dataManager.readTempData("access_token"),et_search.getText().toString().trim());
                Intent pushQuestionDetail = new Intent(context , QuestionDetailActivity.class);
                // `position` indexes `dataUpdateList`, the list backing the result adapter.
                pushQuestionDetail.putExtra("questionId" ,dataUpdateList.get(position).getQuestionId());
                pushQuestionDetail.putExtra("isMine" , false);
                startActivity(pushQuestionDetail);
                break;
            case R.id.gvHotWord:
                et_search.setText(hotWordModelList.get(position).getWord());
                CharSequence _text = et_search.getText();
                if (_text instanceof Spannable) {
                    Spannable spanText = (Spannable)_text;
                    Selection.setSelection(spanText, _text.length());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up words saved just before the detail screen was opened.
        queryHistoryData();
    }

    /**
     * 插入与更新历史数据
     */
    private void insertHistoryData(String title) {
        SearchHistoryBean dataBean = new SearchHistoryBean();
        dataBean.setId(title);
        dataBean.setWord(title);
        try {
            // An existing word is deleted and saved again so it moves to the end of the table,
            // which `queryHistoryData` shows first.
            if (searchHistoryDao.isExist("id", dataBean.getId())) {
                //把数据先删除掉，然后重新保存，达到更新时间顺序
                searchHistoryDao.deleteById("id", dataBean.getId());
                searchHistoryDao.save(dataBean);
            } else {
                //判断队列中的数据是否大于10
                if (searchHistoryDao.countOf() >= 10) {
                    //把最前面的也就是时间最久远的数据删除
                    searchHistoryDao.delete(searchHistoryDao.queryAll().get(0));
                }
                searchHistoryDao.save(dataBean);
            }
            LogUtil.d("数据库长度：" + searchHistoryDao.countOf());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("db sql exception", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("db exception", e.toString());
        }
    }

    /**
     * 查询历史数据
     */
    private void queryHistoryData() {
        if (dataHistoryList.size() > 0) {
            dataHistoryList.clear();
        }
        List<SearchHistoryBean> tempList = searchHistoryDao.queryAll();
        if (tempList.size() > 0) {
            // Copies in reverse so the last saved word is shown first, e.g. stored [a, b, c]
            // displays as c, b, a.
            for (int i = tempList.size() - 1; i >= 0; i--) {
                dataHistoryList.add(tempList.get(i));
            }
        }
        history_adapter.notifyDataSetChanged();
    }

    private void requestPostSearchConfirmData(String access_token,String title){
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken",access_token);
        params.put("word",title);
        // Reports the confirmed search word to the server; success only writes a debug log.
        VolleyUtil.getIntance().httpPost(context, "https://www.medapp.example/api/context/searchConfirm.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if(response.getIntValue("state") == 1){
                    LogUtil.d("成功提交一次搜索热词");
                }
            }
            @Override
            public void onError(String error) {
                super.onError(error);
                if(dataUpdateList.size() > 0){
                    dataUpdateList.clear();
                    update_adapter.notifyDataSetChanged();
                }
            }
        },false);
    }
}
