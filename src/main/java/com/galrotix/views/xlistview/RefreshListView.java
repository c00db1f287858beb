/*
 * ListView with pull-to-refresh and load-more, built from two plain TextView rows. onTouchEvent
 * tracks the drag from ACTION_DOWN; at the top of the list it grows the header and starts a
 * refresh when a long enough pull is released. Reaching the last row when scrolling stops, or
 * tapping the footer, starts a load-more. The refreshing and loadingMore flags block repeats until
 * the owner calls stopRefresh or stopLoadMore. setPullLoadEnable adds or removes the footer.
 */
package com.galrotix.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。自带一个头部行(刷新提示)，加载更多时在底部显示一行。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Measured in raw screen pixels, not dp. A pull longer than this shows 松开刷新 and triggers a
     * refresh on release.
     */
    private static final int PULL_DISTANCE = 120;

    private final TextView headerView;
    private final TextView footerView;
    private IXListViewListener mListener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private String refreshTime = "";
    /**
     * -1 means no ACTION_DOWN has been seen, so moves without a preceding down are ignored.
     */
    private float downY = -1;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = createRow(context);
        // 列表不理会头部行的 GONE：收起时高度设为 1 像素
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Added as a non-selectable header, so adapter positions shift by one and position 0 is
        // always this row.
        addHeaderView(headerView, null, false);
        footerView = createRow(context);
        footerView.setText("查看更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 24, 0, 24);
        return row;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.mListener = listener;
    }

    /**
     * 是否还有更多页
     */
    public void setPullLoadEnable(boolean enable) {
        // This guard keeps the footer from being added twice or removed when it is absent.
        if (enable == pullLoadEnable) {
            return;
        }
        pullLoadEnable = enable;
        if (enable) {
            addFooterView(footerView, null, false);
        } else {
            removeFooterView(footerView);
        }
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnable;
    }

    /**
     * 显示刷新提示并通知刷新
     */
    public void startRefresh() {
        // Repeat calls while refreshing are ignored until stopRefresh clears the flag, so the
        // listener gets onRefresh once per cycle.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setText("正在刷新...");
        showHeader(true);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more waits while a refresh is running and until stopLoadMore resets loadingMore.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader(false);
    }

    /**
     * 列表在顶部：第一行(收起的提示行之后即第一条数据)贴着顶边
     */
    private boolean atTop() {
        // An empty list counts as being at the top. Otherwise the first visible position must be 0
        // or 1 (the collapsed header or the first data row), and the first child's top must not be
        // above the list edge.
        return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0;
    }

    private void showHeader(boolean show) {
        // Collapses to 1 pixel instead of 0 or GONE, matching the constructor's setup.
        headerView.getLayoutParams().height = show ? LayoutParams.WRAP_CONTENT : 1;
        headerView.requestLayout();
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        // The time is kept only as the header's content description; the visible header text never
        // includes it.
        headerView.setContentDescription("最后更新: " + refreshTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at y=300 and a move to 450 is a 150-pixel pull, beyond 120, so
                // the header reads 松开刷新. At 400 it reads 下拉刷新.
                if (downY >= 0 && atTop() && ev.getRawY() - downY > 0 && !refreshing) {
                    showHeader(true);
                    headerView.setText(ev.getRawY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing after more than 120 pixels starts a refresh. A shorter pull collapses
                // the header again unless a refresh is already showing. ACTION_CANCEL is handled
                // like a release.
                if (downY >= 0 && atTop() && ev.getRawY() - downY > PULL_DISTANCE) {
                    startRefresh();
                } else if (!refreshing) {
                    showHeader(false);
                }
                downY = -1;
                break;
        }
        // The event always goes on to ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and, when enabled, the footer. Example with 20 items and
        // the footer: the count is 22, so load-more fires once the footer at position 21 is
        // visible and scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Callers must answer onRefresh with stopRefresh and onLoadMore with stopLoadMore; until then,
     * further refresh or load requests are dropped.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
