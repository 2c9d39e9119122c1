/*
 * Extends ListView with a pull-to-refresh header and a load-more footer. `onTouchEvent` grows the
 * header's layout height with damped finger movement while the list is at its top. On release, a
 * header taller than `headerHeight` starts a refresh, and `resetHeaderHeight` animates the height
 * through a Scroller whose values `computeScroll` applies frame by frame. Load-more starts when
 * scrolling stops with the last row visible or when the footer is clicked; it is blocked while
 * refreshing or already loading. The view is its own OnScrollListener and forwards events to the
 * one set by callers.
 */
package com.qk.qingka.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表.
 * 头部下拉超过其高度后松开即刷新; 滚动到底部或点击底部即加载更多. 刷新或加载结束后调用 stopLoading.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新/加载更多回调. */
    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 头部高度变化时也会收到 onXScrolling. */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Duration in ms of the header's animated return.
     */
    private static final int SCROLL_DURATION = 400;
    // 下拉阻尼
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * -1 marks no touch in progress. `onTouchEvent` resets it to -1 on any action other than DOWN
     * and MOVE.
     */
    private float lastY = -1;
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private OnXListViewListener listener;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Full header height in px (60dp). `headerView`'s own layout height varies from 0 upward and
     * is compared against this value.
     */
    private int headerHeight;
    private boolean pullRefreshEnable = true;
    /**
     * True from `beginRefresh` until `stopLoading`. While true, pulling is ignored and load-more
     * is blocked.
     */
    private boolean refreshing;

    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Ensures the footer is added only on the first `setAdapter` call.
     */
    private boolean footerAdded;
    private boolean pullLoadEnable;
    /**
     * True from `startLoadMore` until `stopLoading` or until load-more is disabled; it blocks
     * further load-more requests.
     */
    private boolean loadingMore;
    private ListAdapter listAdapter;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts dp to px with the display density; on a density-2 screen, dp(60) returns 120.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        // `super` is used because this class's own `setOnScrollListener` only stores the listener
        // for forwarding and does not install it.
        super.setOnScrollListener(this);
        headerHeight = dp(60);

        // 头部: 外层高度随下拉变化, 内容贴底
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerText.setTextColor(0xFF999999);
        headerContent.addView(headerText);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // The header starts at height 0, so it is hidden. Its content keeps a fixed `headerHeight`
        // and sits at the bottom, so pulling reveals it from its lower edge upward.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The header is added as an unselectable row with no data, so taps on it are not reported
        // as item clicks.
        addHeaderView(headerView, null, false);

        // 底部: 加载更多
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinimumHeight(dp(48));
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footerView.addView(footerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        footerText = new TextView(context);
        footerText.setText("查看更多");
        footerText.setTextColor(0xFF999999);
        footerView.addView(footerText);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次, 且须在设置适配器之前
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
            // The footer's initial visibility follows whatever `setPullLoadEnable` set before the
            // adapter was attached.
            footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        }
        listAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** 设置的适配器本身 (getAdapter 返回的是带头部和底部的包装). */
    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setXListViewListener(OnXListViewListener l) {
        listener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loadingMore = false;
        }
        // The footer returns to its idle look even if a load was in progress; `loadingMore` itself
        // is cleared only when disabling.
        footerProgress.setVisibility(View.GONE);
        footerText.setText("查看更多");
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 显示刷新头并回调 onRefresh. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        // Jumps to the top and opens the header to full height at once, without animation, before
        // the refresh callback runs.
        setSelection(0);
        setHeaderHeight(headerHeight);
        beginRefresh();
    }

    /** 结束刷新和加载更多. */
    public void stopLoading() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerText.setText("下拉刷新");
            // `refreshing` is cleared first, so `resetHeaderHeight` animates the header all the
            // way down to 0.
            resetHeaderHeight();
        }
        if (loadingMore) {
            loadingMore = false;
            footerProgress.setVisibility(View.GONE);
            footerText.setText("查看更多");
        }
    }

    private void beginRefresh() {
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more is refused while disabled, while a load is running, or during a refresh; this
        // covers both the scroll trigger and the footer click.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Upward drags can compute negative heights; these are clamped to 0.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
        // Listeners that implement OnXScrollListener are told about every header height change,
        // including each animation frame.
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        if (height == 0) {
            return;
        }
        // 刷新中且已超过头部高度时只回到头部高度
        int finalHeight = refreshing && height > headerHeight ? headerHeight : (refreshing ? height : 0);
        // The Scroller animates y from the current height to `finalHeight`. Refreshing at 90 px
        // with `headerHeight` 60 gives dy −30. Not refreshing at 90 px gives dy −90. Refreshing at
        // 40 px gives dy 0, so the header stays where it is.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame writes the Scroller's current y straight into the header height, and
            // `postInvalidate` keeps `computeScroll` running until the animation ends.
            setHeaderHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was seen since the last reset, the current event seeds `lastY`, so the first
        // delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only at the top of the list and never during a
                // refresh. Once opened, it also follows upward moves, which shrink it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Damped growth: a finger move of 90 px adds (int)(90 / 1.8) = 50 px to the
                    // header.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    headerText.setText(getHeaderHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    // Consuming the move keeps the list itself from scrolling while the header is
                    // being pulled.
                    return true;
                }
                break;

            // UP, CANCEL and other actions end the gesture.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // A release past full height starts the refresh before `resetHeaderHeight`, so
                    // the reset sees `refreshing` and settles at `headerHeight` instead of 0.
                    if (pullRefreshEnable && !refreshing && getHeaderHeight() > headerHeight) {
                        beginRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            // Scroll events are forwarded after the load-more check, so the caller's listener sees
            // every state change.
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
