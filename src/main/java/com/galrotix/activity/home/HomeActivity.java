/*
 * Home screen: a paged list of questions with a three-page banner carousel as its list header.
 * onCreate builds the carousel header first. initializeView then attaches it, starts the 5-second
 * auto-advance timer, requests the first question page and the banners, and registers a receiver
 * that reloads page 1 on the home_main_update broadcast. The inherited paging state (dataList,
 * currentPageIndex, scrollState) decides whether responses append to or replace dataList and
 * whether load-more stays enabled. onDestroy unregisters the receiver and clears pending timer
 * messages. Back must be pressed twice within 2 s to leave.
 */
package com.galrotix.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.adapter.HomeQuestionAdapter;
import com.galrotix.bean.AdvModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Frame;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseListActivity<QuestionModel> implements View.OnClickListener {

    private static final String TAG = "HomeActivity";

    private ViewPager mViewPager;

    /**
     * Page last reported by onPageSelected, from 0 to 2.
     */
    private int currIndex = 0;

    private ImageView mPage0, mPage1, mPage2;

    /**
     * Time of the back press that showed the exit toast. Starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime;

    private View header;

    /**
     * The three banner pages in display order. The pager adapter serves them by index, so getCount
     * is 3.
     */
    private ArrayList<View> views;

    private HttpImageView llAdvOne, llAdvTwo, llAdvThree;

    private HomeQuestionAdapter<QuestionModel> adapter;

    private Button btnTop;

    /**
     * Banners from the latest successful response. The click listeners read it when tapped, so
     * they see the current list, not the one present when they were set.
     */
    private List<AdvModel> advModelList = new ArrayList<AdvModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        initializeNavigation();
        // The header must exist before initializeView, which adds it to the list view.
        initializeViewPager();
        initializeView();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("彩虹育儿");
        nav_left.setVisibility(View.GONE);
        nav_right.setVisibility(View.VISIBLE);
        // The right button shows only the search icon: its text is cleared and the icon set as its
        // background, sized 30 by 30 dp.
        nav_right.setText("");
        nav_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_icon_search));
        Frame.measureViewSize(nav_right, DipUtil.dipToPixels(30), DipUtil.dipToPixels(30));
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        // The adapter shares dataList with the base class, so the responses below update it by
        // changing dataList and calling notifyDataSetChanged.
        adapter = new HomeQuestionAdapter<QuestionModel>(context, dataList);
        // The header goes in before setAdapter, which older ListView versions require for header
        // views.
        data_listview.addHeaderView(header);
        data_listview.setAdapter(adapter);
        data_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        btnTop = ViewHolder.init(this, R.id.btnTop);
        btnTop.setOnClickListener(this);
        // The first automatic turn comes after 5 s; from then on advHander reposts itself.
        advHander.sendEmptyMessageDelayed(0, 5000);
        // Offline, nothing is requested and only a toast is shown. The list stays empty until a
        // later refresh.
        if (NetUtil.isNetworkAvailable(this)) {
            requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);
            requestAdvListData(dataManager.readTempData("access_token"));
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }

        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
    }

    private void initializeViewPager() {
        // Inflated without a parent, because the list view becomes its parent through
        // addHeaderView.
        header = LayoutInflater.from(this).inflate(R.layout.home_adv, null);
        mViewPager = ViewHolder.init(header, R.id.book_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPage0 = ViewHolder.init(header, R.id.page0);
        mPage1 = ViewHolder.init(header, R.id.page1);
        mPage2 = ViewHolder.init(header, R.id.page2);
        LayoutInflater mLi = LayoutInflater.from(context);

        View view1 = mLi.inflate(R.layout.home_viewpager_one, null);
        View view2 = mLi.inflate(R.layout.home_viewpager_two, null);
        View view3 = mLi.inflate(R.layout.home_viewpager_three, null);

        llAdvOne = ViewHolder.init(view1, R.id.llAdvOne);
        llAdvTwo = ViewHolder.init(view2, R.id.llAdvTwo);
        llAdvThree = ViewHolder.init(view3, R.id.llAdvThree);

        // Each banner spans the screen less an 8 dp margin on both sides. Example at density 3 on
        // a 1080 px screen: 16 dp is 48 px, so a width of 1032 plus two 24 px margins fills 1080
        // px.
        int width = dataManager.getDeviceWidth(this) - DipUtil.dipToPixels(16);
        int hight = DipUtil.dipToPixels(180);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hight);
        lp.setMargins(DipUtil.dipToPixels(8), 0, DipUtil.dipToPixels(8), 0);

        // One LayoutParams object is shared by all three banners, so they always get the same size
        // and margins.
        llAdvOne.setLayoutParams(lp);
        llAdvTwo.setLayoutParams(lp);
        llAdvThree.setLayoutParams(lp);

        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        // Set after views is filled, because getCount reads views.size().
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    protected void initializeData() {
        super.initializeData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left:
                if (dataManager.isExtraLogin()) {
                    dataManager.selectExtraLogin(this);
                }
                break;
            case R.id.nav_right:
                gotoActivity(SearchQuestionActivity.class);
                break;
            case R.id.btnTop:
                data_listview.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Carousel timer on the main thread. Each message shows the next page and posts one more
     * message 5 s later, so one message is pending at a time until onDestroy removes it.
     */
    Handler advHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // advIndex starts at -1, so the ticks give 0, 1, 2, 0, 1, and so on.
            if (advIndex >= 2) {
                advIndex = 0;
            } else {
                advIndex++;
            }
            // Only the timer changes advIndex. After a manual swipe, the next tick still moves to
            // the page after advIndex, not after the visible one.
            mViewPager.setCurrentItem(advIndex);
            advHander.sendEmptyMessageDelayed(0, 5000);
        }

    };

    private int advIndex = -1;

    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches only its
            // own object.
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        // The page views are built once and kept in views. Removing one here leaves it in the
        // list, and instantiateItem adds the same view back.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }
    };

    /**
     * Lights the indicator dot of the selected page and dims the other two. Positions outside 0 to
     * 2 change nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:

                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));

                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));

                    break;

                case 2:

                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));

                    break;
                default:
                    break;
            }

            currIndex = position;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (dataManager.isExtraLogin()) {
            dataManager.selectExtraLogin(this);
        } else {
            Intent pushQuestionDetail = new Intent(context, QuestionDetailActivity.class);
            // List positions are offset by two from dataList, because the rows above the first
            // question are not data rows. Position 2 opens dataList entry 0.
            pushQuestionDetail.putExtra("questionId", dataList.get(position - 2).getQuestionId());
            pushQuestionDetail.putExtra("isMine", false);
            pushQuestionDetail.putExtra("isSelection", false);
            startActivity(pushQuestionDetail);
        }

    }

    /**
     * Posts one page request. All values are sent as strings, so pageSum 10 and isMine false
     * become "10" and "false". The response either goes to a new login or merges the page into
     * dataList.
     */
    private void requestPostQuestionListData(String accessToken, int pageSum, int index, boolean isMine) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("pageSum", ""+pageSum);
        params.put("index", ""+index);
        params.put("isMine", ""+isMine);
        VolleyUtil.getIntance().httpPost(
                this,
                "https://www.host.example/api/context/userQuestionList.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // On state 0 the server message goes to dataManager.againLogin, and the
                        // list, the refresh indicator and the load-more flag stay untouched.
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(response.getString("message"), HomeActivity.this);
                        } else {
                            // A refresh replaces the list, while a load-more appends the new page
                            // after the ones already shown.
                            if (scrollState == STATE.REFRESH) {
                                dataList.clear();
                            }
                            dataList.addAll(JSONObject.parseArray(response.getJSONObject("result").getString("objects"), QuestionModel.class));
                            stopRefreshOrLoadmore();
                            adapter.notifyDataSetChanged();

                            // The page count is count divided by the page size, rounded up.
                            // Example with page size 10: count 25 gives 2, and the remainder 5
                            // raises it to 3, so load-more stays on for index 1 and 2 and turns
                            // off at index 3.
                            int count = response.getJSONObject("result").getIntValue("count") / Constants.PAGE_SIZE;
                            if (response.getJSONObject("result").getIntValue("count") % Constants.PAGE_SIZE != 0)
                                count = count + 1;
                            if (index < count)
                                data_listview.setPullLoadEnable(true);
                            else
                                data_listview.setPullLoadEnable(false);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // On failure the base class stops the refresh or load-more indicator, and
                        // dataList is not touched.
                        stopFailedRefreshOrLoadmore();
                    }
                }, false
        );
    }

    /**
     * Fetches the banner list and fills up to three carousel pages from it.
     */
    private void requestAdvListData(String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(this,
                "https://www.host.example/api/app_banner_config.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 0) {
                            dataManager.againLogin(response.getString("message"), HomeActivity.this);
                        } else {
                            // Cleared before filling, so a repeated fetch replaces the banners
                            // instead of adding to them.
                            advModelList.clear();
                            advModelList.addAll(JSONObject.parseArray(response.getString("result"), AdvModel.class));
                            // 横幅可能不足三条：没有的那页不加载、点了也不打开
                            if (advModelList.size() > 0)
                                llAdvOne.loadHttpImage("http://www.host.example/file/accessImg.api?accessName=" + advModelList.get(0).getImage());
                            if (advModelList.size() > 1)
                                llAdvTwo.loadHttpImage("http://www.host.example/file/accessImg.api?accessName=" + advModelList.get(1).getImage());
                            if (advModelList.size() > 2)
                                llAdvThree.loadHttpImage("http://www.host.example/file/accessImg.api?accessName=" + advModelList.get(2).getImage());
                            // Listeners are reattached on every response, replacing the earlier
                            // ones. Each opens AdvDetailActivity with the url of its own banner.
                            llAdvOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (advModelList.size() <= 0)
                                        return;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", advModelList.get(0).getUrl());
                                    gotoActivity(AdvDetailActivity.class, bundle);
                                }
                            });
                            llAdvTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (advModelList.size() <= 1)
                                        return;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", advModelList.get(1).getUrl());
                                    gotoActivity(AdvDetailActivity.class, bundle);
                                }
                            });
                            llAdvThree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (advModelList.size() <= 2)
                                        return;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", advModelList.get(2).getUrl());
                                    gotoActivity(AdvDetailActivity.class, bundle);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A failed banner fetch changes nothing: the earlier images, advModelList
                        // and listeners stay.
                        super.onError(error);
                    }
                }, false
        );
    }

    /**
     * Removes double quotes and square brackets; for example ["a","b"] becomes a,b.
     */
    private String advFormat(String str) {
        return str.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "");
    }

    @Override
    protected void refreshOrLoadmore(int currentPageIndex, STATE scrollState) {
        // Each pull-to-refresh or load-more reloads both the requested question page and the
        // banners.
        super.refreshOrLoadmore(currentPageIndex, scrollState);
        requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);
        requestAdvListData(dataManager.readTempData("access_token"));
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("home_main_update");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * On home_main_update, scrolls to the top and requests page 1 in REFRESH mode, so the response
     * replaces dataList instead of appending. Banners are not reloaded here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("home_main_update")) {
                LogUtil.d("zyn", "广播回调更新");
                scrollState = STATE.REFRESH;
                data_listview.setSelection(0);
                currentPageIndex = 1;
                requestPostQuestionListData(dataManager.readTempData("access_token"), Constants.PAGE_SIZE, currentPageIndex, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Drops the pending carousel message so the handler stops reposting after the activity is
        // gone.
        advHander.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the toast finishes the activity. Example: presses at t
        // and t+1.5 s exit, while presses at t and t+3 s show the toast twice.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            DataManager.getInstance(this).showToast(R.string.app_exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
