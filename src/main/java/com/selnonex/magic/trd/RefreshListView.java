/*
 * List whose header row is hidden above the top and pulled down to request a refresh. Reaching the
 * end of the list requests more items. Touch handling moves through IDLE, PULL, RELEASE and
 * REFRESHING by changing the header's top padding, and it calls pullDownRefresh only when the drag
 * is released past the threshold. Load-more fires once when scrolling stops on the last row and
 * stays blocked by mLoadingMore until onRefreshFinish. The owner must call onRefreshFinish after
 * either kind of request ends.
 */
package com.selnonex.magic.trd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的ListView。位置0是头部（刷新提示），列表项从位置1开始。
 * 第一项可见时向下拖动超过阈值后松开调用pullDownRefresh；滚动停在最后一项时调用pullUpLoadMore。
 * 数据回来后调用onRefreshFinish恢复状态。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void pullDownRefresh();

        void pullUpLoadMore();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private TextView mHeader;
    private int mHeaderHeight;
    private int mThreshold;
    /**
     * Y where the drag started; -1 means no start has been recorded.
     */
    private float mDownY = -1;
    private int mState = IDLE;
    private boolean mLoadingMore;
    private OnRefreshListener mListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        // Drag needed before release refreshes: 80dp, for example 160px at density 2.
        mThreshold = 8 * pad;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        mHeader.setPadding(0, pad, 0, pad);
        // Measures with unspecified specs to learn the header's natural height before hiding it.
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        // A negative top padding equal to that height moves the header fully above the list.
        mHeader.setPadding(0, -mHeaderHeight, 0, pad);
        // Added as not selectable, so taps on the header do nothing.
        addHeaderView(mHeader, null, false);
        // The list registers itself as its own scroll listener through super. A later call to
        // setOnScrollListener would replace it and stop the load-more check.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 刷新或加载结束：收起头部，允许下一次刷新/加载 */
    public void onRefreshFinish() {
        mState = IDLE;
        mLoadingMore = false;
        mHeader.setText("下拉刷新");
        mHeader.setPadding(0, -mHeaderHeight, 0, mHeader.getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, or once the list is scrolled away from its top, the header
                // does not move and the start is forgotten. The drag then restarts from the point
                // where the top is reached again.
                if (mState == REFRESHING || getFirstVisiblePosition() != 0) {
                    mDownY = -1;
                    break;
                }
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                float dy = ev.getY() - mDownY;
                // An upward drag from IDLE falls through to normal scrolling. Once pulling has
                // started, moves in either direction keep adjusting the header.
                if (dy > 0 || mState != IDLE) {
                    mState = dy > mThreshold ? RELEASE : PULL;
                    mHeader.setText(mState == RELEASE ? "松开刷新" : "下拉刷新");
                    // The header follows half the drag. With a height of 40 and dy of 100, the top
                    // padding is 50 - 40 = 10, which shows the header fully plus 10px.
                    mHeader.setPadding(0, Math.max((int) dy / 2, 0) - mHeaderHeight, 0,
                            mHeader.getPaddingBottom());
                    // Consumes the move so the list does not also scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mState == PULL || mState == RELEASE) {
                    // A cancel, or a release short of the threshold, collapses the header without
                    // refreshing.
                    if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        mState = REFRESHING;
                        mHeader.setText("正在刷新...");
                        mHeader.setPadding(0, 0, 0, mHeader.getPaddingBottom());
                        if (mListener != null) {
                            mListener.pullDownRefresh();
                        }
                    } else {
                        onRefreshFinish();
                    }
                    // 拖动不算点击：让ListView取消按下的条目
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when at least one item exists beyond the header, scrolling has stopped with
        // the last position visible, and no refresh or load is running.
        if (scrollState == SCROLL_STATE_IDLE && mListener != null && !mLoadingMore
                && mState != REFRESHING && getCount() > getHeaderViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mListener.pullUpLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
