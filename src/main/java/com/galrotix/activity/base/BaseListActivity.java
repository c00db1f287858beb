/*
 * Base for list screens built on a RefreshListView, which is wired to this activity for item
 * clicks and pull gestures. A pull-down or pull-up waits 1000 ms on a Handler, sets
 * currentPageIndex and scrollState, then calls the refreshOrLoadmore hook so a subclass can
 * request that page. The subclass fills dataList from the response and ends each load with
 * stopRefreshOrLoadmore, or with stopFailedRefreshOrLoadmore on failure so the page counter stays
 * in step.
 */
package com.galrotix.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.xlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BaseListActivity<T extends BaseModel> extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListView.IXListViewListener {
    private static final String TAG = "BaseListActivity";

    protected View view_loading;

    protected RefreshListView data_listview;
    /**
     * Rows of the list; subclasses hand this same instance to their adapter and fill it from
     * responses.
     */
    protected List<T> dataList = new ArrayList<T>();
    private View frame_view;
    private Handler mHandler = new Handler();
    /**
     * Page to request next, counted from 1.
     */
    protected int currentPageIndex = 1;
    /**
     * Tells a response handler whether to clear dataList (REFRESH) or append to it (LOADMORE), and
     * tells stopFailedRefreshOrLoadmore whether to roll the page back.
     */
    protected STATE scrollState = STATE.REFRESH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initializeView() {
        // Looks up R.id.data_listview in the current content view, so setContentView must run
        // before this.
        data_listview = ViewHolder.init(this, R.id.data_listview);
        data_listview.setOnItemClickListener(this);
        data_listview.setXListViewListener(this);
        // Load-more starts off; a subclass turns it on once a response shows that more pages
        // exist.
        data_listview.setPullLoadEnable(false);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms, then restarts from page 1 and hands off to refreshOrLoadmore.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPageIndex = 1;
                scrollState = STATE.REFRESH;
                refreshOrLoadmore(currentPageIndex, STATE.REFRESH);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is advanced before the request goes out; stopFailedRefreshOrLoadmore
                // undoes this if the request fails.
                currentPageIndex++;
                scrollState = STATE.LOADMORE;
                refreshOrLoadmore(currentPageIndex, STATE.LOADMORE);
            }
        }, 1000);
    }

    /**
     * Called after either kind of load, so it stops both indicators whichever one is running, and
     * sets the header's last-refresh text.
     */
    protected void stopRefreshOrLoadmore() {
        data_listview.stopRefresh();
        data_listview.stopLoadMore();
        data_listview.setRefreshTime("刚刚");
    }

    /**
     * After a failed request: stops the indicator, and a load-more gives back the page it did not
     * get, so the next one asks for it again.
     */
    protected void stopFailedRefreshOrLoadmore() {
        if (scrollState == STATE.LOADMORE) {
            currentPageIndex--;
        }
        stopRefreshOrLoadmore();
    }

    protected void resetRefresh() {
        data_listview.setSelection(0);
        scrollState = STATE.REFRESH;
        data_listview.startRefresh();
    }

    /**
     * Does nothing here; subclasses send the request for currentPageIndex and finish with one of
     * the stop methods.
     */
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {

    }

    public enum STATE {
        REFRESH, LOADMORE
    }
}
