/*
 * Arranges children in rows like text and starts a new row when the next child would cross the
 * right padding edge. onMeasure measures each visible child, then calls place without layout to
 * get the size it needs. onLayout calls the same place with layout on, so both passes break lines
 * by the same rule. Each child must carry MarginLayoutParams, which the layout-params overrides
 * provide.
 */
package com.selnonex.magic.trd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下就换行（热词）。
 * 没有指定LayoutParams的子View四周留4dp间距。
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the row never wraps, so all the children go on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Margins come from the child's params. The used sizes are zero because place does
                // the packing itself.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int[] size = place(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec),
                resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width, which may differ from the width that onMeasure passed to place.
        place(r - l, true);
    }

    /** 按宽度排列子View，返回所需的宽和高（含padding）；layout为true时同时摆放 */
    private int[] place(int maxWidth, boolean layout) {
        // right is the furthest x a child may reach. x and width already include the left padding.
        int left = getPaddingLeft(), right = maxWidth - getPaddingRight();
        int x = left, y = getPaddingTop(), lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child of a row never wraps, so a child wider than the row still gets a row
            // of its own. With left 0, right 100, x 70 and w 40, 110 passes 100: the child moves
            // to x 0 and y grows by the row's height.
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int cl = x + lp.leftMargin, ct = y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            // width tracks the rightmost edge reached, and the right padding is added to it at the
            // end.
            width = Math.max(width, x);
        }
        // The height is the last row's top plus its height plus the bottom padding. With no
        // visible child it is only the vertical padding.
        return new int[] { width + getPaddingRight(), y + lineHeight + getPaddingBottom() };
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 4dp in pixels, for example 8 on a density-2 screen.
        int m = (int) (4 * getResources().getDisplayMetrics().density);
        lp.setMargins(m, m, m, m);
        return lp;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Existing margins are kept when the params already have them. Other params get zero
        // margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
