/*
 * A TextView whose text can be selected and copied; all three constructors enable this, so it
 * holds both for views made in code and for views inflated from layouts.
 */
package com.selnonex.magic.trd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字可以选中复制的TextView（文章正文）
 */
public class SelectionTextView extends TextView {

    public SelectionTextView(Context context) {
        super(context);
        setTextIsSelectable(true);
    }

    public SelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }

    public SelectionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextIsSelectable(true);
    }
}
