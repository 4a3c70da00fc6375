/*
 * Hosts three fragments that are declared in the layout and switches between them with three
 * tab-like buttons. Each switch shows one fragment and hides the other two in a single
 * transaction. onCreate first looks up the fragments and shows the first one, then binds the
 * buttons. Three Boolean flags track the current tab: the visible tab's flag is false, so tapping
 * it again does nothing, and the other two flags are true. The push_mode preference chooses
 * between two sets of tab backgrounds, both at startup and on every switch.
 */
package com.selnonex.magic.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnonex.magic.R;
import com.selnonex.magic.fragment.Check;
import com.selnonex.magic.fragment.Publish;
import com.selnonex.magic.fragment.Rejection;
import com.selnonex.magic.utils.UIUtils;

public class MyCompositionActivity extends FragmentActivity implements
		View.OnClickListener {
	private FrameLayout fl_layout;
	private LinearLayout ll_publish, ll_check, ll_rejection;
	private RelativeLayout rl_layout;
	/**
	 * These are boxed Booleans, so they stay null until initfragment assigns them. onClick unboxes
	 * them, so it depends on initfragment having already run.
	 */
	private Boolean publishClickable, checkClickable, rejectionClickable;
	private View view, layoutIndicator, view_test;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	Publish publish;
	Check check;
	Rejection rejection;
	private FragmentManager fm;
	/**
	 * Reassigned for every switch, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_compositionbar);
		initfragment();
		initView();

	}

	private void initfragment() {
		fm = getSupportFragmentManager();
		// The fragments come from the inflated layout rather than being created here. Each cast
		// assumes the layout id holds a fragment of that type.
		publish = (Publish) fm.findFragmentById(R.id.main_publish_fragment);
		check = (Check) fm.findFragmentById(R.id.main_check_fragment);
		rejection = (Rejection) fm.findFragmentById(R.id.main_rejection_fragment);
		ft = fm.beginTransaction();
		// The first tab is visible at start, which matches the flag values set next.
		ft.show(publish).hide(check).hide(rejection).commit();
		publishClickable = false;
		checkClickable = true;
		rejectionClickable = true;
	}

	private void initView() {
		view_test = findViewById(R.id.view_test);
		fl_layout = (FrameLayout) findViewById(R.id.fl_layout);
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		layoutIndicator = findViewById(R.id.layoutIndicator);
		imageViewBack.setOnClickListener(this);
		ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
		ll_publish.setOnClickListener(this);
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		ll_check.setOnClickListener(this);
		ll_rejection = (LinearLayout) findViewById(R.id.ll_rejection);
		ll_rejection.setOnClickListener(this);
		// The night resources are applied only when push_mode is true. Otherwise the day look
		// comes straight from the layout XML, so there is no else branch here.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_mode", false)) {
			imageViewBack.setBackgroundResource(R.drawable.main_item_selector1);
			imageViewBack.setImageResource(R.drawable.returnpic);
			view_test.setBackgroundResource(R.color.view_line);
			layoutIndicator.setBackgroundResource(R.color.nigth_filter);
			ll_publish.setBackgroundResource(R.drawable.filter_item_background_indicator1);
			ll_check.setBackgroundResource(R.drawable.filter_item_background2);
			ll_rejection.setBackgroundResource(R.drawable.filter_item_background2);
			fl_layout.setBackgroundColor(getResources()
					.getColor(R.color.nigth_filter));
			rl_layout.setBackgroundColor(getResources().getColor(
					R.color.nigth_title));
			textViewTitle.setTextColor(getResources().getColor(
					R.color.title_night));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and the transition override has to follow the
		// finish for it to take effect.
		overridePendingTransition(R.anim.keep, R.anim.left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
			finish();
			// The exit animation is set up after finish(), following the same
			// finish-then-transition order as onBackPressed.
			UIUtils.transitionFinish(this);
			break;
		case R.id.ll_publish:
			// This flag is false while this tab is already shown, so a repeat tap skips the
			// redundant transaction and the background reset.
			if (publishClickable) {
				ft = fm.beginTransaction();
				ft.show(publish).hide(check).hide(rejection).commit();
				// The preference is read again on every click, so a theme change made elsewhere is
				// picked up the next time a tab is switched.
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("push_mode", false)) {
					ll_publish
							.setBackgroundResource(R.drawable.filter_item_background_indicator1);
					ll_check
							.setBackgroundResource(R.drawable.filter_item_background2);
					ll_rejection
							.setBackgroundResource(R.drawable.filter_item_background2);
				} else {
					ll_publish
							.setBackgroundResource(R.drawable.filter_item_background_indicator);
					ll_check
							.setBackgroundResource(R.drawable.filter_item_background);
					ll_rejection
							.setBackgroundResource(R.drawable.filter_item_background);
				}
				// Only the tab just shown is disabled. For example, after this branch, tapping
				// ll_check sees checkClickable true and switches.
				publishClickable = false;
				checkClickable = true;
				rejectionClickable = true;
			}
			break;
		case R.id.ll_check:
			if (checkClickable) {
				ft = fm.beginTransaction();
				ft.show(check).hide(publish).hide(rejection).commit();
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("push_mode", false)) {
					ll_check
							.setBackgroundResource(R.drawable.filter_item_background_indicator1);
					ll_publish
							.setBackgroundResource(R.drawable.filter_item_background2);
					ll_rejection
							.setBackgroundResource(R.drawable.filter_item_background2);
				} else {
					ll_check
							.setBackgroundResource(R.drawable.filter_item_background_indicator);
					ll_publish
							.setBackgroundResource(R.drawable.filter_item_background);
					ll_rejection
							.setBackgroundResource(R.drawable.filter_item_background);
				}
				publishClickable = true;
				checkClickable = false;
				rejectionClickable = true;
			}
			break;
		case R.id.ll_rejection:
			if (rejectionClickable) {
				ft = fm.beginTransaction();
				ft.show(rejection).hide(publish).hide(check).commit();
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("push_mode", false)) {
					ll_rejection.setBackgroundResource(R.drawable.filter_item_background_indicator1);
					ll_check.setBackgroundResource(R.drawable.filter_item_background2);
					ll_publish.setBackgroundResource(R.drawable.filter_item_background2);
				} else {
					ll_rejection.setBackgroundResource(R.drawable.filter_item_background_indicator);
					ll_check.setBackgroundResource(R.drawable.filter_item_background);
					ll_publish.setBackgroundResource(R.drawable.filter_item_background);
				}
				publishClickable = true;
				checkClickable = true;
				rejectionClickable = false;
			}
			break;
		default:
			break;
		}
	}
}
