/*
 * Home screen list of questions: it builds the title bar, binds a question adapter to the shared
 * dataList, and on creation posts requests for the first question page, a banner and the hot words
 * shown in the bottom layout, each with the stored access token. The refresh button, the base
 * class paging callback and a "home_main_update" broadcast all lead into
 * requestPostQuestionListData. That method replaces or appends list rows depending on scrollState
 * and enables load-more by comparing the page index with the page count. The receiver is
 * registered in initializeView and unregistered in onDestroy through getActivity(), so both calls
 * must reach the same activity.
 */
package com.galrotix.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListFragment;
import com.galrotix.adapter.HomeQuestionAdapter;
import com.galrotix.bean.AdvModel;
import com.galrotix.bean.HotWordModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.callback.IDrawerShowOrHideCallback;
import com.galrotix.common.Constants;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Frame;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.HomeBottomRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页Fragment
 */
public class HomeMainFragment extends BaseListFragment<QuestionModel> implements View.OnClickListener {
    private static final String TAG = "HomeMainFragment";
    private View frame_view;
    private HomeQuestionAdapter<QuestionModel> adapter;
    private HomeBottomRelativeLayout view_home_bottom;//底部布局
    /**
     * Set through setIDrawerShowOrHideCallback; it must be non-null before nav_left is tapped
     * outside the extra-login path.
     */
    private IDrawerShowOrHideCallback callback;
    /**
     * Shown in place of nav_right while a user refresh runs; the success and error handlers of the
     * list request both hide it again and restore nav_right.
     */
    private RelativeLayout nav_refreshing;//刷新状态布局
    private TextView tv_banner;//banner信息
    private RelativeLayout rl_banner;
    private ImageView btn_delete_banner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame_view = inflater.inflate(R.layout.home_main_layout, container, false);
        // Navigation is set up before the body views, matching the base class order of the two
        // overrides.
        initializeNavigation(frame_view);
        initializeView(frame_view);
        return frame_view;
    }

    @Override
    protected void initializeNavigation(View frame_view) {
        super.initializeNavigation(frame_view);
        nav_title.setText("彩虹儿科");
        nav_left.setBackgroundResource(R.drawable.homepage_btn_profile_normal);
        nav_left.setText("");
        Frame.measureViewSize(nav_left, DipUtil.dipToPixels(30), DipUtil.dipToPixels(30));
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("刷新");
        nav_right.setOnClickListener(this);
        nav_left.setOnClickListener(this);
    }

    @Override
    protected void initializeView(View frame_view) {
        super.initializeView(frame_view);
        // The adapter shares dataList with the base class, so every change to the list must be
        // followed by notifyDataSetChanged.
        adapter = new HomeQuestionAdapter<>(context, dataList);
        data_listview.setAdapter(adapter);
        data_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view_home_bottom = ViewHolder.init(frame_view, R.id.view_home_bottom);
        nav_refreshing = ViewHolder.init(frame_view, R.id.nav_refreshing);
        tv_banner = ViewHolder.init(frame_view, R.id.tv_banner);
        btn_delete_banner = ViewHolder.init(frame_view, R.id.btn_delete_banner);
        rl_banner = ViewHolder.init(frame_view, R.id.rl_banner);
        btn_delete_banner.setOnClickListener(this);

        // Only the question list and banner depend on connectivity; the receiver registration and
        // the hot word request below run either way.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            //请求问题列表数据
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);

            //banner
            requestPostBannerData(dataManager.readTempData("access_token"));
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }

        //注册广播
        registerBoradcastReceiver();

        //获取搜索栏下方信息
        requestPostHotWordData(dataManager.readTempData("access_token"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left://抽屉
                if (dataManager.isExtraLogin()) {
                    dataManager.selectExtraLogin(getActivity());
                } else {
                    callback.drawerShowOrHide(1);
                }
                break;
            case R.id.nav_right://刷新
                // Swap the refresh button for the progress layout; the response or error handler
                // of the list request swaps them back.
                nav_refreshing.setVisibility(View.VISIBLE);
                nav_right.setVisibility(View.GONE);
                resetRefresh();
                break;

            case R.id.btn_delete_banner://删除banner布局
                rl_banner.setVisibility(View.GONE);
                break;
        }
    }

    public void setIDrawerShowOrHideCallback(IDrawerShowOrHideCallback callback) {
        this.callback = callback;
    }

    /**
     * ListView Item点击事件
     *
     * @param parent   父容器
     * @param view     当前View
     * @param position View Index
     * @param id       View ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent pushQuestionDetail = new Intent(context, QuestionDetailActivity.class);
        // The clicked row maps to dataList at position minus one, so row 1 opens dataList.get(0).
        pushQuestionDetail.putExtra("questionId", dataList.get(position - 1).getQuestionId());
        pushQuestionDetail.putExtra("isMine",false);
        pushQuestionDetail.putExtra("isSelection",false);
        startActivity(pushQuestionDetail);
    }

    /**
     * 请求问题列表数据
     *
     * @param accessToken 请求通行证
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, int index, boolean isMine) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("pageSum", pageSum + "");
        params.put("index", index + "");
        params.put("isMine", isMine + "");
        VolleyUtil.getIntance().httpPost(getActivity(), "https://www.medapp.example/api/context/userQuestionList.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 0) {//重新登录
                    dataManager.againLogin(response.getString("message"), getActivity());
                } else {
                    // A refresh replaces the list; load-more keeps the existing rows and appends
                    // the new page.
                    if (scrollState == STATE.REFRESH) {
                        dataList.clear();
                    }
                    dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), QuestionModel.class));
                    stopRefreshOrLoadmore();
                    adapter.notifyDataSetChanged();
                    //判断是否还有数据
                    int count = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                    if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0) {
                        count = count + 1;
                    }
                    if (index < count) {
                        data_listview.setPullLoadEnable(true);
                    } else {
                        data_listview.setPullLoadEnable(false);
                    }

                    // Only a user-started refresh shows nav_refreshing, so this restores the
                    // button just in that case.
                    if (nav_refreshing.getVisibility() == View.VISIBLE) {
                        nav_refreshing.setVisibility(View.GONE);
                        nav_right.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // A failed load-more rolls the page index back so the next load-more asks for the
                // same page again; a failed refresh leaves the index as it is.
                if (scrollState == STATE.LOADMORE) {
                    currentPageIndex--;//这一页没取到，下次加载更多再取它
                }
                stopRefreshOrLoadmore();
                if (nav_refreshing.getVisibility() == View.VISIBLE) {
                    nav_refreshing.setVisibility(View.GONE);
                    nav_right.setVisibility(View.VISIBLE);
                }
            }
        }, false);
    }


    /**
     * Reused across hot word responses and handed to view_home_bottom after each successful load.
     */
    private List<HotWordModel> hotWordModelList = new ArrayList<>();//热词列表

    /**
     * 获取搜索下面的文字
     */
    private void requestPostHotWordData(String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(getActivity(), "https://www.medapp.example/api/context/searchHotWord.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    // Cleared before refilling so a repeated request does not duplicate words;
                    // responses whose state is not 1 leave the previous list in place.
                    if (hotWordModelList.size() > 0) {
                        hotWordModelList.clear();
                    }
                    hotWordModelList.addAll(JSON.parseArray(response.getString("result"), HotWordModel.class));
                    view_home_bottom.initialize(hotWordModelList);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, false);

    }

    /**
     * 获取广告信息
     */
    private void requestPostBannerData(String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(getActivity(), "https://www.medapp.example/api/app_banner_config.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    // Only the title of the first banner entry is shown.
                    tv_banner.setText(JSON.parseArray(response.getString("result"), AdvModel.class).get(0).getTitle());
                } else {
                    // Any state other than 1, or a network error, hides the banner row.
                    rl_banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                rl_banner.setVisibility(View.GONE);
            }

        }, false);
    }


    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
        super.refreshOrLoadmore(currentPageIndex, scrollState);
        // The base class handles the new index and state first, then the page at currentPageIndex
        // is fetched with the same request used on startup.
        requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);
    }//刷新数据

    /**
     * 广播监听
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The update broadcast forces a reload of page 1 in REFRESH mode, so the response
            // clears the list, and it scrolls back to the top first.
            if (intent.getAction().equals("home_main_update")) {
                LogUtil.d("devlog", "广播回调更新");
                scrollState = STATE.REFRESH;
                data_listview.setSelection(0);
                currentPageIndex = 1;
                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Listens only for the "home_main_update" action handled in mBroadcastReceiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("home_main_update");
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered on the activity it was registered on;
        // registerBoradcastReceiver runs once per initializeView.
        super.onDestroy();
        //注销广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
