/*
 * Steps through guide pages held in a ViewFlipper. Moving past the last page opens MainActivity
 * and closes this screen with a fade. Moving back stops at the first page.
 */
package com.selnonex.magic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.selnonex.magic.R;
import com.selnonex.magic.base.BaseSetupActivty;

/**
 * 首次启动的引导页：左右滑动翻页，最后一页再向左滑进入主界面
 */
public class WelComePage extends BaseSetupActivty {

    private ViewFlipper mFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mFlipper = (ViewFlipper) findViewById(R.id.guideFlipper);
    }

    @Override
    public void showNext() {
        // Going forward from the last child, such as index 2 of 3, leaves the guide instead of
        // wrapping back to the first page.
        if (mFlipper.getDisplayedChild() < mFlipper.getChildCount() - 1) {
            mFlipper.showNext();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Called right after finish so the fade applies to this screen change.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void showPre() {
        if (mFlipper.getDisplayedChild() > 0) {
            mFlipper.showPrevious();
        }
    }
}
