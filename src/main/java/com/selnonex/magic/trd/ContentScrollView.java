/*
 * Scroll view that passes each scroll change to a single listener as the new and previous vertical
 * offsets.
 */
package com.selnonex.magic.trd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告滚动位置的ScrollView（文章页据此隐藏/显示ActionBar）
 */
public class ContentScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollListener(int currentY, int oldY);
    }

    /**
     * Only one listener is kept. Setting another one replaces it, and null stops the callbacks.
     */
    private OnScrollListener mListener;

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // Horizontal offsets are dropped. currentY above oldY, such as 120 against 80, means
            // the content moved up.
            mListener.onScrollListener(t, oldt);
        }
    }
}
