package com.selnonex.magic.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selnonex.magic.R;
import com.selnonex.magic.ui.ContributeActivity;
import com.selnonex.magic.ui.LoginActivity;
import com.selnonex.magic.ui.MyMessgeActivity;
import com.selnonex.magic.utils.UIUtils;

/**
 * Hosts one fragment in R.id.fragment_container above a bottom bar, and can hide the action bar
 * while a list scrolls toward its end.
 */
public abstract class BaseListActivity extends ActionBarActivity {
    public Boolean login_state;
    private Intent intent;
    public static final String TAG = BaseListActivity.class.getSimpleName();

    // The minimum Y scroll, relative to the page top, for action bar
    // auto-hide to apply.
    private int mActionBarAutoHideMinY = 0;
    // The minimum signed Y scroll signal (recent sensivity) to trigger
    // the action bar auto-hide.
    private int mActionBarAutoHideSensivity = 0;

    // We accumulate the most recent signed Y scroll signal here to decide
    // when to hide / show action bar.
    private int mActionBarAutoHideSignal = 0;

    // Whether the action bar is currently shown.
    private boolean mActionBarShown = true;
    private Fragment mFragment;
    private long mLastClickTime = 0L;
    public View first, two, three, four, mbootview;

    // Duration of the ActionBar hide / show animation.
    private static final int HEADER_HIDE_ANIM_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Both layouts must provide first, three, four and fragment_container, since listeners and
       // the fragment are attached to them without null checks.
       if(PreferenceManager.getDefaultSharedPreferences(BaseListActivity.this).getBoolean("push_mode",false)){
           setContentView(R.layout.activity_base1);
       } else {
           setContentView(R.layout.activity_base);
       }
        mbootview = findViewById(R.id.bottom_boot);
        first = findViewById(R.id.first);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap cannot
                // finish twice. elapsedRealtime is monotonic, so wall clock changes do not affect
                // the window.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                BaseListActivity.this.finish();
                UIUtils.transitionFinish(BaseListActivity.this);
            }
        });
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                 // Read on every tap so a login made in another screen applies at once; a missing
                 // key counts as logged out.
                 login_state=sp.getBoolean("login_state",false);

                if(!login_state){
                    intent = new Intent(BaseListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    UIUtils.transitionEnter(BaseListActivity.this);
                } else {
                    intent = new Intent(BaseListActivity.this,ContributeActivity.class);
                    startActivity(intent);
                    UIUtils.transitionEnter(BaseListActivity.this);
                }


            }
        });
        four = findViewById(R.id.four);
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                login_state=sp.getBoolean("login_state",false);

                // The branches are the reverse of the button above: here being logged in opens the
                // messages screen.
                if(login_state){
                    intent= new Intent(BaseListActivity.this, MyMessgeActivity.class);
                    startActivity(intent);
                    UIUtils.transitionEnter(BaseListActivity.this);
                } else {
                    intent = new Intent(BaseListActivity.this, LoginActivity.class);
                    startActivity(intent);
                    UIUtils.transitionEnter(BaseListActivity.this);
                }

            }
        });
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        mFragment = fm.findFragmentById(R.id.fragment_container);
        // After recreation the manager has already restored the fragment; adding another would
        // stack two in the container.
        if (mFragment == null) {
            mFragment = onCreateFragment();
            fm.beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }

        // commit() only schedules the add, so the fragment's views may not exist yet when this
        // runs.
        onInitView(savedInstanceState);
    }

    protected Fragment getFragment() {
        return mFragment;
    }

    /**
     * return a fragement
     */
    public abstract Fragment onCreateFragment();

    public abstract void onInitView(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; subclasses override this to add entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition runs after super, which finishes the activity when nothing is on the back
        // stack.
        UIUtils.transitionFinish(this);
    }

    /**
     * Clients that want to benefit from auto-hide need to call this method to set up the Actionbar
     * Callback.
     */
    public void registerActionBarAutoHide(ListView listView) {
        // Loads both thresholds first; until then they are 0.
        initActionBarAutoHide();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFvi = 0;

            static final int ITEMS_THRESHOLD = 3;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Only item positions are known, not pixels, so Y is coarse: 0 while the first
                // visible index is at most 3, otherwise MAX_VALUE. Delta is MIN_VALUE toward the
                // top, MAX_VALUE toward the end and 0 when unchanged; the extremes are clamped to
                // the sensitivity later.
                int currentY = (firstVisibleItem <= ITEMS_THRESHOLD) ? 0 : Integer.MAX_VALUE;
                int deltaY = 0;
                if (lastFvi - firstVisibleItem > 0) {
                    deltaY = Integer.MIN_VALUE;
                } else if (lastFvi == firstVisibleItem) {
                    deltaY = 0;
                } else {
                    deltaY = Integer.MAX_VALUE;
                }
                onMainContentScrolled(currentY, deltaY);
                lastFvi = firstVisibleItem;
                // True on every callback while the last item is visible, including when all rows
                // fit on screen and when the list is empty (0 + 0 == 0), so the hook can fire
                // repeatedly.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    BaseListActivity.this.onScrollToEnd();
                }
            }
        });
    }

    protected void onScrollToEnd() {
    }

    private void initActionBarAutoHide() {
        mActionBarAutoHideMinY =
                getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity =
                getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    /**
     * Indicates that the main content has scrolled (for the purposes of showing/hiding the action
     * bar for the "action bar auto hide" effect). currentY and deltaY may be exact (if the
     * underlying view supports it) or may be approximate indications: deltaY may be INT_MAX to
     * suggest a significant movement up or INT_MIN for a significant movement down.
     *
     * @param currentY The current scroll position in the content.
     * @param deltaY   The change in scroll position since the last call.
     */
    private void onMainContentScrolled(int currentY, int deltaY) {
        // Clamped to plus or minus the sensitivity, so each step counts equally. With sensitivity
        // 20, one step toward the top gives a signal of -20 and shows the bar; a step toward the
        // end resets it to +20 and, past item 3, hides it. A zero delta leaves the signal
        // unchanged.
        if (deltaY > mActionBarAutoHideSensivity) {
            deltaY = mActionBarAutoHideSensivity;
        } else if (deltaY < -mActionBarAutoHideSensivity) {
            deltaY = -mActionBarAutoHideSensivity;
        }

        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // deltaY is a motion opposite to the accumulated signal, so reset signal
            mActionBarAutoHideSignal = deltaY;
        } else {
            // add to accumulated signal
            mActionBarAutoHideSignal += deltaY;
        }

        boolean shouldShow = currentY < mActionBarAutoHideMinY
                || (mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity);
        autoShowOrHideActionBar(shouldShow);
    }

    protected void autoShowOrHideActionBar(boolean show) {
        // Avoids calling show() or hide() on every scroll callback when the state has not changed.
        if (show == mActionBarShown) {
            return;
        }

        mActionBarShown = show;

        if (show) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key so no options menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
