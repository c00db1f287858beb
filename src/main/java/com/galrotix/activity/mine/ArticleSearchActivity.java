/*
 * Searches articles by title as the user types: each change leaving non-blank text posts a request
 * with type "-1" and the trimmed text as title. Results go into dataUpdateList, a list of its own
 * shown in data_update_listview, not the base class's dataList. A reply is applied only if its
 * title still matches the field, so a slower answer to an earlier text cannot overwrite newer
 * results. The clear button empties the field, which through the watcher hides the list, the empty
 * notice and the button itself; cancel closes the screen.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.ArticleAdapter;
import com.galrotix.bean.ArticleModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleSearchActivity extends BaseListActivity<ArticleModel> implements View.OnClickListener {
    private static final String TAG="ArticleSearchActivity";
    private LinearLayout llNoData;
    private ListView data_update_listview;
    private TextView tv_cancel;
    private EditText  et_search;
    private ArticleAdapter<ArticleModel> update_adapter;
    /**
     * Owned by this screen and bound to update_adapter; each accepted reply replaces its contents.
     */
    private List<ArticleModel> dataUpdateList=new ArrayList<>();
    private Button btn_delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_search_layout);
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        tv_cancel=ViewHolder.init(this, R.id.tv_cancel);
        et_search=ViewHolder.init(this,R.id.et_search);
        btn_delete=ViewHolder.init(this,R.id.btn_delete);
        llNoData=ViewHolder.init(this,R.id.llNoData);
        tv_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        data_update_listview=ViewHolder.init(this,R.id.data_update_listview);
        update_adapter = new ArticleAdapter<>(this,dataUpdateList);
        data_update_listview.setAdapter(update_adapter);
        // The activity handles row taps itself; onItemClick checks the parent id so only this list
        // opens a detail page.
        data_update_listview.setOnItemClickListener(this);
        //为输入框加监听器事件
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text sends nothing and hides the list, the notice and
                // the clear button.
                if(!StringUtil.isBlank(et_search.getText().toString().trim())){
                    if(llNoData.getVisibility()==View.VISIBLE){
                        llNoData.setVisibility(View.GONE);
                    }
                    data_update_listview.setVisibility(View.VISIBLE);
                    // Sends one request per edit, so typing "abc" sends three, for "a", "ab" and
                    // "abc"; only the reply whose title matches the field on arrival is shown.
                    // currentPageIndex is not changed here, so every search asks for the same
                    // page.
                    requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,"-1",et_search.getText().toString().trim());
                    btn_delete.setVisibility(View.VISIBLE);
                }else{
                    data_update_listview.setVisibility(View.GONE);
                    llNoData.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                }
            }
        });

    }
    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete:
                // Setting empty text fires afterTextChanged, which hides the list and the clear
                // button.
                et_search.setText("");
                if(llNoData.getVisibility()==View.VISIBLE){
                     llNoData.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.data_update_listview:
                Bundle bundle=new Bundle();
                // Positions index dataUpdateList directly, with no offset; the extras use the keys
                // ArticleDetailActivity reads.
                bundle.putString("url",dataUpdateList.get(position).getUrl());
                bundle.putString("title",dataUpdateList.get(position).getTitle());
                bundle.putString("dec",dataUpdateList.get(position).getDigest());
                bundle.putString("id", dataUpdateList.get(position).getId());
                gotoActivity(ArticleDetailActivity.class, bundle);
                break;
            default:
                break;
        }
    }
    private void requestPostArticleListData(String accessToken, int pageSum, int index,String type, String title) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index+"");
        params.put("type",type);
        params.put("title",title);
        VolleyUtil.getIntance().httpPost(this, "https://www.medapp.example/api/context/articleList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 0) {
                    dataManager.againLogin(response.getString("message"), ArticleSearchActivity.this);
                } else if (title.equals(et_search.getText().toString().trim())) {
                    // Each response replaces the previous results rather than appending. An answer
                    // to an older text, arriving after the field changed, is dropped.
                    if (dataUpdateList.size() > 0) {
                        dataUpdateList.clear();
                    }
                    // The list was already cleared above, so a reply whose state is neither 0 nor
                    // 1 leaves it empty without showing the no-data notice.
                    if(response.getIntValue("state")==1){
                        dataUpdateList.addAll(JSON.parseArray(response.getJSONObject("result").getString("objects"),ArticleModel.class));
                        // An empty result shows llNoData in place of rows.
                        if(dataUpdateList.size()==0){
                            llNoData.setVisibility(View.VISIBLE);
                        }else llNoData.setVisibility(View.GONE);
                    }
                    update_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // A failed request for the current text drops the previous results from the list.
                if (dataUpdateList.size() > 0 && title.equals(et_search.getText().toString().trim())) {
                    dataUpdateList.clear();
                    update_adapter.notifyDataSetChanged();
                }
            }
        }, false);
    }

}
