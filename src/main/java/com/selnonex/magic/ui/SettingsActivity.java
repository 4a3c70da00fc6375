/*
 * Shows the app's settings screen and routes taps on its entries to actions: the store page, the
 * feedback screen, the upgrade check or the about screen. A stored push_mode flag picks which of
 * two preference XML files and layouts onCreate loads. Tapping the push_mode entry restarts the
 * activity so that choice is made again. Grade, push and version changes go to
 * onSharedPreferenceChanged, which updates summaries and calls the push and analytics helpers.
 * That listener is registered in onResume and removed in onPause, so it only reacts while the
 * screen is in the foreground.
 */
package com.selnonex.magic.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.umeng.fb.FeedbackAgent;
import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.ConfigureManager;
import com.selnonex.magic.R;
import com.selnonex.magic.trd.PushManager;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.UIUtils;

public class SettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	public static final String TAG = SettingsActivity.class.getSimpleName();

	public static final String KEY_GRADE = "grade";
	public static final String KEY_PUSH_ENABLE = "push_enable";
	public static final String KEY_NEW_VERSION = "version";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_ABOUT = "about";
	public static final String KEY_REVIEW = "review";
	public static final String KEY_PUSH_MODE ="push_mode";
	Bundle savedInstanceState;
	public boolean push_mode ;

	/**
	 * Reads the push_mode flag from the default shared preferences, using false when it has never
	 * been stored. It caches the value in the push_mode field and returns it.
	 */
	public boolean getMode(){
		push_mode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(KEY_PUSH_MODE, false);
		return push_mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before any content view is set, so this runs first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	
		// A missing flag counts as false, which loads the default preferences and the
		// activity_settings layout.
		boolean push_mode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(KEY_PUSH_MODE, false);
		if (push_mode) {
			addPreferencesFromResource(R.xml.preferences1);
			setContentView(R.layout.activity_settings1);
		} else {
			addPreferencesFromResource(R.xml.preferences);
			setContentView(R.layout.activity_settings);
		}

		// Must follow setContentView and addPreferencesFromResource, because it looks up the back
		// image and the preference entries that they create.
		initPreference();

	}

	private void initPreference() {
		// 返回功能
		findViewById(R.id.imageViewBack).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						UIUtils.transitionFinish(SettingsActivity.this);
					}
				});

		// A stored version setting that differs from the default value marks a newer version, so
		// the entry shows the new_flag string; otherwise the summary is blanked.
		ConfigureManager cm = ConfigureManager.getInstance(this);
		if (!cm.getStringSetting(KEY_NEW_VERSION, "麦格作文").equals("麦格作文")) {
			findPreference(KEY_NEW_VERSION).setSummary(R.string.new_flag);
		} else {
			findPreference(KEY_NEW_VERSION).setSummary("");
		}

		findPreference(KEY_COMMENT).setSummary("");

		findPreference(KEY_ABOUT).setSummary("");

		// Shows the stored grade, or default_grade_text when none is stored.
		String grade = cm.getStringSetting(KEY_GRADE, getResources().getString(
				R.string.default_grade_text));
		findPreference(KEY_GRADE).setSummary(grade);

		// Syncs the feedback agent's data when the screen opens.
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		String key = preference.getKey();
		if (TextUtils.isEmpty(key)) {
			// Entries without a key are only logged, then passed to the superclass like all the
			// others.
			LogUtils.LOGD(TAG, "onPreferenceTreeClick() Empty key.");
		} else {
			// These two are left to the shared preference listener, which sees the new value after
			// it is saved.
			if (key.equals(KEY_GRADE) || key.equals(KEY_PUSH_ENABLE)) {
				// 由 onSharedPreferenceChanged 处理
			}
			/**
			 * 切换模式
			 */
			else if (key.equals(KEY_PUSH_MODE)) {
				// Writes back the stored flag, then replaces this activity with a fresh instance
				// so that onCreate loads the XML and layout matching the flag.
				push_mode =getMode();
				 
				PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(KEY_PUSH_MODE, push_mode).commit();
				Intent intent = new Intent(this, SettingsActivity.class);
				 startActivity(intent);
				 finish();
		
			}
			/**
			 * 评价我们
			 */
			else if (key.equals(KEY_REVIEW)) {
				// Opens the store listing for this package through a market URI.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri
						.parse("market://details?id=com.selnonex.magic"));
				startActivity(intent);
				UIUtils.transitionEnter(this);
			}

			else if (key.equals(KEY_COMMENT)) {

				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
			} else if (key.equals(KEY_NEW_VERSION)) {
				// Starts an upgrade check marked as manually requested.
				PushManager.upgrade(this, PushManager.UPDATE_TYPE_MANUAL);
			} else if (key.equals(KEY_ABOUT)) {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				UIUtils.transitionEnter(this);
			}
		}

		// Every branch falls through to the superclass so its default handling still runs.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so summaries update only while the screen is
		// visible; the analytics session is paired the same way.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
		AnalyticsManager.startSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		AnalyticsManager.endSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the exit transition after the superclass finishes the activity.
		UIUtils.transitionFinish(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		LogUtils.LOGD(TAG, "onSharedPreferenceChanged() " + key);
		// Uses the same default-value comparison as initPreference to show or clear the
		// new-version flag.
		if (key.equals(KEY_NEW_VERSION)) {
			if (!sharedPreferences.getString(KEY_NEW_VERSION, "麦格作文").equals("麦格作文")) {
				findPreference(KEY_NEW_VERSION).setSummary(R.string.new_flag);
			} else {
				findPreference(KEY_NEW_VERSION).setSummary("");
			}
		} else if (key.equals(KEY_GRADE)) {

			// Refreshes the grade summary, confirms the save with a message and reports the grade
			// to analytics.
			String grade = sharedPreferences.getString(KEY_GRADE, getResources()
					.getString(R.string.default_grade_text));
			findPreference(KEY_GRADE).setSummary(grade);
			UIUtils.showMessage(this, R.string.save_successfully);

			AnalyticsManager.sendSetGradeEvent(this, grade, false);
		} else if (key.equals(KEY_COMMENT)) {

		} else if (key.equals(KEY_PUSH_ENABLE)) {
			// Push stays enabled when the key is absent, since the default here is true.
			PushManager pm = PushManager.getInstance(this);
			pm.setEnable(sharedPreferences.getBoolean(KEY_PUSH_ENABLE, true));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so no options menu appears.
		if (keyCode == KeyEvent.KEYCODE_MENU) { // 监控/拦截菜单键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
