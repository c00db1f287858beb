/*
 * Fragment version of the list base. It inflates R.layout.home and wires its RefreshListView to
 * this fragment for item clicks and pull gestures, with load-more starting off. A pull-down or
 * pull-up waits 1000 ms on the Handler created with the fragment, sets currentPageIndex and
 * scrollState, then calls the empty refreshOrLoadmore hook so a subclass can fetch that page. The
 * subclass fills dataList and ends each load with stopRefreshOrLoadmore.
 */
package com.galrotix.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.xlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BaseListFragment<T extends BaseModel> extends BaseFragment implements AdapterView.OnItemClickListener, RefreshListView.IXListViewListener {
    private static final String TAG = "BaseListFragment";

    protected View view_loading;

    protected RefreshListView data_listview;
    protected List<T> dataList = new ArrayList<T>();
    private View frame_view;
    private Handler mHandler = new Handler();
    protected int currentPageIndex = 1;
    protected STATE scrollState = STATE.REFRESH;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame_view = inflater.inflate(R.layout.home, container, false);
        // Views are bound right after inflation, so data_listview is ready by the time
        // onCreateView returns.
        initializeView(frame_view);
        return frame_view;
    }

    protected void initializeView(View frame_view) {
        data_listview = ViewHolder.init(frame_view, R.id.data_listview);
        data_listview.setOnItemClickListener(this);
        data_listview.setXListViewListener(this);
        data_listview.setPullLoadEnable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh always restarts paging from the first page.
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
                // Advances the page before the request goes out; the next refresh sets it back to
                // 1.
                currentPageIndex++;
                scrollState = STATE.LOADMORE;
                refreshOrLoadmore(currentPageIndex, STATE.LOADMORE);
            }
        }, 1000);
    }

    protected void stopRefreshOrLoadmore() {
        // Stops both indicators, whichever one is running, and sets the header's last-refresh
        // text.
        data_listview.stopRefresh();
        data_listview.stopLoadMore();
        data_listview.setRefreshTime("刚刚");
    }

    protected void resetRefresh() {
        // Scrolls to the top and marks the next response as a refresh before starting the refresh
        // animation.
        data_listview.setSelection(0);
        scrollState = STATE.REFRESH;
        data_listview.startRefresh();
    }

    /**
     * Hook for subclasses to request the given page in the given mode; it does nothing here.
     */
    protected void refreshOrLoadmore(int currentPageIndex, STATE state) {

    }

    public enum STATE {
        REFRESH, LOADMORE

    }
}
