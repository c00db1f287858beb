/*
 * Shows a paged list of articles filtered by one of four categories, loaded by POST through
 * VolleyUtil and drawn by an ArticleAdapter over the base class's dataList. The first page is
 * requested from initializeView with type "-1". Later pages come through refreshOrLoadmore using
 * currentType, and picking a category in the action sheet clears the list, resets the page to 1
 * and requests again. Each reply appends parsed ArticleModel items, ends the pull state, and turns
 * load-more on or off from the total count. Tapping a row opens ArticleDetailActivity; the right
 * navigation button opens ArticleSearchActivity.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.ArticleAdapter;
import com.galrotix.bean.ArticleModel;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Frame;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleActivity extends BaseListActivity<ArticleModel> implements View.OnClickListener{
    private ArticleAdapter<ArticleModel> adapter;
    private ImageView ivSwitch;
    private LinearLayout llOffice;
    /**
     * Type code sent as the request's "type" parameter: "-1" for all categories, "1" to "3" for
     * the others. refreshOrLoadmore reuses it so paging stays within the chosen category.
     */
    private String currentType;
    /**
     * Set when a category is picked so the next successful reply scrolls the list back to its
     * first row once, then cleared.
     */
    private boolean hasChange;
    /**
     * Labels for the category sheet; their order must match the which values 1 to 4 handled in
     * onClick.
     */
    private List<String> items=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_article_list);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("全部");
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("");
        nav_right.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.search_icon_search));
        Frame.measureViewSize(nav_right, DipUtil.dipToPixels(30), DipUtil.dipToPixels(30));
        nav_right.setOnClickListener(this);
        // Starts in the all-categories state, matching the title above and the first request made
        // in initializeView.
        currentType="-1";
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        // The adapter holds the same dataList that replies fill, so notifyDataSetChanged is enough
        // to redraw after each load.
        adapter = new ArticleAdapter<>(context,dataList);
        data_listview.setAdapter(adapter);
        ivSwitch= ViewHolder.init(this,R.id.ivSwitch);
        llOffice=ViewHolder.init(this,R.id.llOffice);
        llOffice.setOnClickListener(this);
        items.add("全部");
        items.add("专家讲座笔记");
        items.add("精华育儿文章");
        items.add("每周典型病例");
        // Without a connection no request is sent, and the list stays empty until a pull refresh.
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,"-1");
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Bundle bundle=new Bundle();
        // Positions are shifted by one, so list position 1 maps to dataList index 0. The keys
        // "url", "title", "dec" and "id" are the extras ArticleDetailActivity reads.
        bundle.putString("url",dataList.get(position-1).getUrl());
        bundle.putString("title",dataList.get(position-1).getTitle());
        bundle.putString("dec",dataList.get(position-1).getDigest());
        bundle.putString("id", dataList.get(position - 1).getId());
        gotoActivity(ArticleDetailActivity.class, bundle);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llOffice:
                // Closing the sheet by back key or outside touch is turned off.
                ActionSheetDialog dialog=new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false);
                dialog.addSheetItemList(items, ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener(){
                    @Override
                    public void onClick(int which) {
                        // Every pick, including the current category, restarts from page 1, and
                        // hasChange makes the reply scroll to the top.
                        currentPageIndex=1;
                        hasChange=true;
                        // which counts from 1, so case 1 is items[0] and case 4 is items[3]. A
                        // value outside 1 to 4 changes neither list nor type but still resets the
                        // page index.
                        switch (which){
                            case 1:
                                currentType="-1";
                                dataList.clear();
                                nav_title.setText("全部");
                                requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,currentType);
                            break;
                            case 2:
                                currentType="1";
                                dataList.clear();
                                nav_title.setText("专家讲座笔记");
                                requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,currentType);
                                break;
                            case 3:
                                currentType="2";
                                dataList.clear();
                                nav_title.setText("精华育儿文章");
                                requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,currentType);
                                break;
                            case 4:
                                currentType="3";
                                dataList.clear();
                                nav_title.setText("每周典型病例");
                                requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,currentType);
                                break;
                        }
                        // The cleared list shows empty until the new type's articles arrive.
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            case R.id.nav_right:
                gotoActivity(ArticleSearchActivity.class);
                break;
        }
    }
    /**
     * Posts one page request; pageSum is the page size and index the page number. A reply with
     * state 0 sends the user to log in again with the server's message, and any other state is
     * read as success.
     */
    private void requestPostArticleListData(String accessToken, int pageSum, int index,String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index+"");
        params.put("type",type);
        VolleyUtil.getIntance().httpPost(this, "https://www.medapp.example/api/context/articleList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 0) {
                    dataManager.againLogin(response.getString("message"), ArticleActivity.this);
                } else {
                    // Only a pull refresh replaces the rows. A load-more or category request
                    // appends, which is why the category handler clears dataList itself.
                    if (scrollState == STATE.REFRESH) {
                        dataList.clear();
                    }
                    dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), ArticleModel.class));
                    stopRefreshOrLoadmore();
                    adapter.notifyDataSetChanged();
                    if(hasChange){
                        data_listview.setSelection(0);
                        hasChange=false;
                    }
                    // Page count is count divided by page size, rounded up. With a page size of 10
                    // and a count of 25, 25 / 10 gives 2 and the remainder 5 adds one for 3 pages,
                    // so load-more stays on after pages 1 and 2 and turns off once page 3 arrives.
                    int pages = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                    if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                        pages++;
                    }
                    if (index < pages) {
                        data_listview.setPullLoadEnable(true);
                    } else {
                        data_listview.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // On failure the base class stops the pull indicator, and rows already loaded
                // stay.
                stopFailedRefreshOrLoadmore();
            }
        }, false);
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE status) {
        super.refreshOrLoadmore(currentPageIndex, status);
        // Uses currentType so refresh and load-more keep the category picked in the sheet.
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestPostArticleListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex,currentType);
        } else {
            Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }
}
