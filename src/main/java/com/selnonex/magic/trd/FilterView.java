/*
 * Builds and drives a drop-down filter panel for a list screen with three filter buttons (type,
 * grade and number/year) that share one PopupWindow and one GridView. Tapping a button loads that
 * filter's SimpleAdapter into the grid and shows the popup below the button. Taps on grid cells
 * change only the pending state, which is the "checked" flags in the adapter maps and
 * mSelectedNumbersCopy. The OK button commits pending to the committed sets and mSelectedNumbers,
 * builds a query-style string and passes it to OnFilterChangedListener. Any dismissal restores the
 * pending state from the committed state, so cancel or mask taps discard edits.
 */
package com.selnonex.magic.trd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Serves as both the click listener for the three buttons and popup buttons and the item handler
 * that each grid cell's own click listener calls directly.
 */
public class FilterView implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = FilterView.class.getSimpleName();
	/**
	 * Indexed by the selected number position: index 0 adds no parameter and index 1 gets a fixed
	 * text in onFilter, so only entries from index 2 reach the query, e.g. position 3 gives
	 * "&csize=300".
	 */
	private static final int[] WORDS = new int[] { 0, 1, 200, 300, 400, 500, 600, 800, 1000, 1200};

	/**
	 * Default button labels; outside the special title, type, grade and number use their own
	 * index, while that title uses entries 3, 5 and 4 instead.
	 */
	private static final int DEFAULT_TEXT_RES_ID[] = new int[]{
		R.string.tab_type,
		R.string.tab_grade,
		R.string.tab_number,
		R.string.tab_exam,
		R.string.tab_year,
		R.string.tab_art,
	};

	private String mTitle = "";
	/**
	 * Indices into mView, mButtonTextView and mAdapter, and the values mFilterType takes while a
	 * filter is open.
	 */
	private int TYPE_FILTER = 0;
	private int GRADE_FILTER = 1;
	private int NUMBER_FILTER = 2;
	private View[] mView = new View[3];
	private TextView[] mButtonTextView = new TextView[3];
	private SimpleAdapter[] mAdapter = new SimpleAdapter[3];
	/**
	 * Committed selections as adapter positions; empty means only the "all" cell at position 0 is
	 * chosen.
	 */
	private HashSet<Integer> mSelectedTypes = new HashSet<Integer>();
	private HashSet<Integer> mSelectedGrades = new HashSet<Integer>();
	/**
	 * Committed number position, where 0 means no number filter; mSelectedNumbersCopy is the
	 * pending value the grid highlights.
	 */
	private int mSelectedNumbers = 0;
	private int mSelectedNumbersCopy = 0;
	/**
	 * The filter whose popup is open, or -1 when none is.
	 */
	private int mFilterType = -1;
	private PopupWindow mPopupWindow;
	private Activity mParentActivity;
	private OnFilterChangedListener mOnFilterChangedListener;
	private GridView mGridView;
	/**
	 * Loaded once here so onFilter can turn the selected year position into its text.
	 */
	String [] mYearEntries;
	public FilterView(View contentView,Activity parentActivity, String title, OnFilterChangedListener listener) {
		mOnFilterChangedListener = listener;
		mParentActivity = parentActivity;
		mYearEntries = mParentActivity.getResources().getStringArray(R.array.number_entries_year);
		mTitle = title;

		View view=null;
		// The push_mode preference selects an alternate popup layout, and the same flag switches
		// backgrounds and text colors throughout this class.
		if(PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("push_mode", false)){
			view = parentActivity.getLayoutInflater().inflate(R.layout.filter_view1, null);
		}else{
		view = parentActivity.getLayoutInflater().inflate(R.layout.filter_view, null);
		}
		
		// The three buttons live in the caller's contentView, not in the popup view, so they stay
		// tappable while the popup is open.
		mView[TYPE_FILTER] = contentView.findViewById(R.id.layoutType);
		mView[TYPE_FILTER].setOnClickListener(this);
		mView[GRADE_FILTER] = contentView.findViewById(R.id.layoutGrade);
		mView[GRADE_FILTER].setOnClickListener(this);
		mView[NUMBER_FILTER] = contentView.findViewById(R.id.layoutNumber);
		mView[NUMBER_FILTER].setOnClickListener(this);
		mButtonTextView[TYPE_FILTER] = (TextView)contentView.findViewById(R.id.textViewType);
		mButtonTextView[GRADE_FILTER] = (TextView)contentView.findViewById(R.id.textViewGrade);
		mButtonTextView[NUMBER_FILTER] = (TextView)contentView.findViewById(R.id.textViewNumber);
		// For this one title the buttons start with fixed labels instead of their layout text.
		if(title.equals("考试作文")){
			mButtonTextView[TYPE_FILTER].setText("考试类型");
			mButtonTextView[GRADE_FILTER].setText("作文类型");
			mButtonTextView[NUMBER_FILTER].setText("考试年份");
		}
		int statusBarHeight = getStatusBarHeight();
		WindowManager wm = (WindowManager)parentActivity.getSystemService(Context.WINDOW_SERVICE);
		// The popup fills the screen below the search action bar, e.g. a 1280 px display with a 96
		// px bar and 38 px status bar gives 1146 px.
		int height = wm.getDefaultDisplay().getHeight() - parentActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_search_height) - statusBarHeight;
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		// On every dismissal, restores the button look, resets the pending number to the committed
		// one and rebuilds the checked flags from the committed sets, then marks that no filter is
		// open.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updateFilterButton(mView[mFilterType], false);
				mSelectedNumbersCopy = mSelectedNumbers;
				copyChecked(mAdapter[TYPE_FILTER], mSelectedTypes);
				copyChecked(mAdapter[GRADE_FILTER], mSelectedGrades);
				mFilterType = -1;
			}
		});

		mGridView = (GridView) view.findViewById(R.id.gridView); 
		if(PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("push_mode", false)){
		view.findViewById(R.id.gridView).setBackgroundResource(R.color.nigth_filter);
		view.findViewById(R.id.linearLayout).setBackgroundResource(R.color.nigth_filter);
		}
		
		initAdapter();

		view.findViewById(R.id.viewMask).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		view.findViewById(R.id.buttonOk).setOnClickListener(this);

		// Overrides the focusable flag passed to the constructor; dismissal comes from the mask
		// and cancel clicks handled in onClick.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismiss() {
		if(mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	/**
	 * Clears both committed and pending selections and leaves only the "all" cell checked in the
	 * type and grade adapters.
	 */
	public void reset() {
		mSelectedNumbers = 0;
		mSelectedNumbersCopy = 0;
		
		mSelectedTypes.clear();
		mSelectedGrades.clear();

		int i;
		for(i = 0;i < mAdapter[TYPE_FILTER].getCount();i++) {
			setChecked(mAdapter[TYPE_FILTER], i, false);
		}
		setChecked(mAdapter[TYPE_FILTER], 0, true);

		for(i = 0;i < mAdapter[GRADE_FILTER].getCount();i++) {
			setChecked(mAdapter[GRADE_FILTER], i, false);
		}
		setChecked(mAdapter[GRADE_FILTER], 0, true);
	}

	/**
	 * Returns a status bar height in pixels chosen from the screen density bucket, with no
	 * measurement of the real bar.
	 */
	private int getStatusBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics(); 
		WindowManager wm = (WindowManager)mParentActivity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int height;
		// Low, medium and high density map to 19, 25 and 38; every other density falls back to 25.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			height = 19;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			height = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			height = 38;
			break;
		default:
			height = 25;
			break;
		}
		return height;
	}

	/**
	 * Builds the three adapters once; type and grade rows are maps with "content" and a Boolean
	 * "checked", while number rows carry only "content".
	 */
	private void initAdapter() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] array = mParentActivity.getResources().getStringArray(R.array.type_entries);
		// The title picks which string array fills the type grid; titles that match none of these
		// keep the generic array.
		if (mTitle.equals("小学作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.type_entries_xiaoxue);
		}
		if (mTitle.equals("初中作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.type_entries_chuzhong);
		}
		if (mTitle.equals("话题作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.type_entries_huati);
		}
		
		if (mTitle.equals("考试作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.type_entries_exam);
		}
		
		if (mTitle.equals("作文素材")) {
			array = mParentActivity.getResources().getStringArray(R.array.type_entries_sucai);
			
		}
		
		for(int i = 0;i < array.length;i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", array[i]);
			map.put("checked", false);
			data.add(map);
		}

		// Position 0 acts as the "all" choice and starts checked, which assumes the array is never
		// empty.
		data.get(0).put("checked", true);

		mAdapter[TYPE_FILTER] = new SimpleAdapter(mParentActivity, data, R.layout.list_item_filter,
			new String[] {"content", "checked"},
			new int[] {R.id.textView, R.id.checkBox}) {			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				if(PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)){
						view.findViewById(R.id.main_item_selector).setBackgroundResource(R.drawable.main_item_selector1);
						((TextView) view.findViewById(R.id.textView)).setTextColor(mParentActivity.getResources().getColor(R.color.text_nigth));    
				}
				
				// Each cell forwards its tap to onItemClick with mGridView as parent, so
				// onItemClick reads the adapter the grid currently shows.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemClick(mGridView, v, position, getItemId(position));

					}
				});
				return view;
			}
		};

		data = new ArrayList<HashMap<String, Object>>();
		array = mParentActivity.getResources().getStringArray(R.array.grades_entries);
		if (mTitle.equals("考试作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.grades_entries_art);
		}
		
		if (mTitle.equals("小学作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.grades_entries_xiaoxue);
		}
		if (mTitle.equals("初中作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.grades_entries_chuzhong);
		}
		if (mTitle.equals("高中作文")) {
			array = mParentActivity.getResources().getStringArray(R.array.grades_entries_gaozhong);
		}
		for(int i = 0;i < array.length;i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", array[i]);
			map.put("checked", false);
			data.add(map);
		}
		data.get(0).put("checked", true);

		mAdapter[GRADE_FILTER] = new SimpleAdapter(mParentActivity, data, R.layout.list_item_filter,
			new String[] {"content", "checked"},
			new int[] {R.id.textView, R.id.checkBox}) {
					
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				if(PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)){
					view.findViewById(R.id.main_item_selector).setBackgroundResource(R.drawable.main_item_selector1);
					((TextView) view.findViewById(R.id.textView)).setTextColor(mParentActivity.getResources().getColor(R.color.text_nigth));
					}
				
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemClick(mGridView, v, position, getItemId(position));

					}
				});
				return view;
			}
		};

		data = new ArrayList<HashMap<String, Object>>();
		array = mParentActivity.getResources().getStringArray(R.array.number_entries);
		if(mTitle.equals("考试作文")){
			array = mParentActivity.getResources().getStringArray(R.array.number_entries_year);
		}

		// Number of real entries; positions at or beyond it are the padding cells added below.
		final int length = array.length;
		for(int i = 0;i < array.length;i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", array[i]);
			data.add(map);
		}
		
		// two empty placeholder cells, disabled via isEnabled
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("content", "");
		data.add(map);
		// The same map is added twice, giving two blank cells after the real entries.
		data.add(map);


		mAdapter[NUMBER_FILTER] = new SimpleAdapter(mParentActivity, data, R.layout.list_item_filter2,
				new String[] {"content"},
				new int[] {R.id.textView}) {

					@Override
					public boolean isEnabled(int position) {
						// Positions past the real entries report disabled, and the click listener
						// checks this before passing a tap on.
						if(position < length) {
							return super.isEnabled(position);
						} else {
							return false;
						}
					}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The cell at the pending position is drawn in the highlight color and all others
				// in the normal color, so notifyDataSetChanged is enough to move the highlight.
				View view = super.getView(position, convertView, parent);
				((TextView)view.findViewById(R.id.textView)).setTextColor(position == mSelectedNumbersCopy ? Color.parseColor("#ffc400") : Color.parseColor("#443c32"));
			
				if(PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)){
							view.findViewById(R.id.main_item_selector1).setBackgroundResource(R.drawable.main_item_selector1);
							((TextView) view.findViewById(R.id.textView)).setTextColor(position == mSelectedNumbersCopy ? Color.parseColor("#ffc400") : Color.parseColor("#56656B"));
						}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The placeholder cells are disabled, so they are no choice.
						if (isEnabled(position)) onItemClick(mGridView, v, position, getItemId(position));
					}
				});
				return view;
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void showFilter(View view, int type) {
		// Switching straight from one filter to another resets the old button's look before the
		// new one is marked.
		if(mFilterType != -1) {
			updateFilterButton(mView[mFilterType], false);
		}
		updateFilterButton(view, true);

		SimpleAdapter adapter = mAdapter[type];
		mGridView.setAdapter(adapter);
		mFilterType = type;

		// Number cells use three columns; type and grade use two.
		int columnCount = type == NUMBER_FILTER ? 3 : 2;
		mGridView.setNumColumns(columnCount);

		int itemCount = mAdapter[type].getCount();
		if (type == NUMBER_FILTER) {
			itemCount -= 2;
		}


		// Rounds up to whole rows, e.g. 7 type entries give (7+1)/2 = 4 rows, and 10 number
		// entries (12 cells minus 2 padding) give (10+2)/3 = 4 rows.
		int rowCount = (itemCount + (type == NUMBER_FILTER ? 2 : 1)) / columnCount;

		// Row height times rows plus 16 dp, capped so the grid plus the button bar fits inside the
		// popup height.
		int height = mParentActivity.getResources().getDimensionPixelSize(R.dimen.filter_layout_item_height) * rowCount + (int)UIUtils.dp2px(mParentActivity, 16);
		height = Math.min(height, mPopupWindow.getHeight() - mParentActivity.getResources().getDimensionPixelSize(R.dimen.filter_layout_button_height));
		mGridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

		mPopupWindow.showAsDropDown(view);
	}

	/**
	 * Rewrites the checked flags from a committed set; an empty set means only position 0 is
	 * checked.
	 */
	private void copyChecked(SimpleAdapter adapter, HashSet<Integer> idSet) {
		for(int i = 0;i < adapter.getCount();i++) {
			setChecked(adapter, i, false);
		}
		if(idSet.size() != 0) {
			for(Integer id : idSet) {
				setChecked(adapter, id, true);
			}
		} else {
			setChecked(adapter, 0, true);
		}
	}

	/**
	 * Marks a filter button as open or closed by swapping its background, arrow drawable and text
	 * color.
	 */
	@SuppressWarnings("deprecation")
	private void updateFilterButton(View view, boolean showInPopupWindow) {
		int drawableId;
		if(PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)){
					view.setBackgroundResource(R.color.filter_view_selected1);
		
					drawableId = showInPopupWindow ? R.drawable.ic_arrow3 : R.drawable.ic_arrow2;
					Drawable drawable = mParentActivity.getResources().getDrawable(drawableId);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					
					// Expects the button view to be a ViewGroup whose first child is the label
					// TextView.
					TextView textView = (TextView)((ViewGroup)view).getChildAt(0);
					textView.setCompoundDrawables(null, null, drawable, null);
					textView.setTextColor(mParentActivity.getResources().getColor(showInPopupWindow ? R.color.filter_view_selected : R.color.search_item_text));
				}else{
					
					view.setBackgroundResource(showInPopupWindow ? R.drawable.filter_item_selected : R.drawable.filter_item_background);
					drawableId = showInPopupWindow ? R.drawable.ic_arrow1 : R.drawable.ic_arrow2;
					Drawable drawable = mParentActivity.getResources().getDrawable(drawableId);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					
					TextView textView = (TextView)((ViewGroup)view).getChildAt(0);
					textView.setCompoundDrawables(null, null, drawable, null);
					textView.setTextColor(mParentActivity.getResources().getColor(showInPopupWindow ? R.color.filter_view_selected : R.color.search_item_text));
					
				}
			
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The number filter is single choice and only moves the pending position; type and grade
		// go through updateStatus for multi-select.
		if(mFilterType == NUMBER_FILTER) {
			// Tapping the already highlighted number does nothing and skips the redraw.
			if(mSelectedNumbersCopy == position) return;

			mSelectedNumbersCopy = position;
			((SimpleAdapter)parent.getAdapter()).notifyDataSetChanged();
		} else {
			updateStatus((SimpleAdapter)parent.getAdapter(), position);
			((SimpleAdapter)parent.getAdapter()).notifyDataSetChanged();
		}
	}


	/**
	 * Valid only for type and grade adapters, because number maps have no "checked" key and the
	 * Boolean unboxing would fail.
	 */
	private boolean getChecked(SimpleAdapter adapter, int position) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>)adapter.getItem(position);

		return (Boolean)map.get("checked");
	}

	private void setChecked(SimpleAdapter adapter, int position, boolean checked) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>)adapter.getItem(position);
		map.put("checked", checked);
	}

	/**
	 * Keeps the rule that either only "all" is checked or at least one other item is.
	 */
	private void updateStatus(SimpleAdapter adapter, int position) {
		// Tapping "all" when unchecked clears every other item; tapping it when already checked
		// changes nothing.
		if(position == 0) {
			if(!getChecked(adapter, 0)) {
				for(int i = 1;i < adapter.getCount();i++) {
					setChecked(adapter, i, false);
				}
				setChecked(adapter, 0, true);
			}
		} else {
			// Unchecking the last checked item is undone, so the set never becomes empty.
			if(getChecked(adapter, position)) {
				setChecked(adapter, position, false);

				boolean noneOtherChecked = true;

				for(int i = 1;i < adapter.getCount();i++) {
					if(getChecked(adapter, i)) {
						noneOtherChecked = false;
						break;
					}
				}
				// keep at least one item checked
				if(noneOtherChecked) {
					setChecked(adapter, position, true);
				}
			} else {
				// Checking a specific item always unchecks "all".
				setChecked(adapter, position, true);
				if(getChecked(adapter, 0)) {
					setChecked(adapter, 0, false);
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		// The three filter buttons toggle their popups, OK commits and cancel or mask only
		// dismiss.
		switch(v.getId()) {
		case R.id.layoutType:
			showOrHideFilter(v, TYPE_FILTER);
			break;
		case R.id.layoutGrade:
			showOrHideFilter(v, GRADE_FILTER);
			break;
		case R.id.layoutNumber:
			showOrHideFilter(v, NUMBER_FILTER);
			break;
		case R.id.buttonOk:
			onFilter();
			break;
		case R.id.buttonCancel:
		// Dismissing without OK lets onDismiss restore the committed selections, discarding
		// pending edits.
		case R.id.viewMask:
			if(mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			break;
		}
	}

	private void showOrHideFilter(View view, int type) {
			// Tapping the button of the open filter again closes it.
			if(mFilterType == type) {
				mPopupWindow.dismiss();
			} else {
				showFilter(view, type);
			}
	}

	/**
	 * Commits pending selections, updates button labels, reports the query string and sends an
	 * analytics event only when something changed.
	 */
	private void onFilter() {
		StringBuilder sb = new StringBuilder();
		boolean isCountChanged = false;

		// Type parameters are always appended before grade and number parameters.
		boolean isTypeChanged = buildFilter(sb, "&category1=", mAdapter[TYPE_FILTER], TYPE_FILTER);
		boolean isGradeChanged = buildFilter(sb, "&grade=", mAdapter[GRADE_FILTER], GRADE_FILTER);
		// Position 0 adds no size parameter; for the special title the year text is used directly.
		if(mSelectedNumbersCopy != 0) {
			if(mTitle.equals("考试作文")){
				sb.append("&csize=" + mYearEntries[mSelectedNumbersCopy]);
			}else{
			// Position 1 has a fixed text because WORDS has no bound below 200 to send.
			if(mSelectedNumbersCopy == 1) {
				  sb.append("&csize=200字以下");
				} else {
				  sb.append("&csize=" + WORDS[mSelectedNumbersCopy]);
				}
			 }
			
			}

		// The number button label changes only when the committed position differs from the
		// pending one.
		if(mSelectedNumbersCopy != mSelectedNumbers) {
			mSelectedNumbers = mSelectedNumbersCopy;
			if(mSelectedNumbers == 0) {
				if(mTitle.equals("考试作文")){
					mButtonTextView[NUMBER_FILTER].setText(DEFAULT_TEXT_RES_ID[4]);
				}else{
					mButtonTextView[NUMBER_FILTER].setText(DEFAULT_TEXT_RES_ID[NUMBER_FILTER]);
				}
			} else {
				String[] array = mParentActivity.getResources().getStringArray(R.array.number_entries);
				if(mTitle.equals("考试作文")){
					array = mParentActivity.getResources().getStringArray(R.array.number_entries_year);
				}
				mButtonTextView[NUMBER_FILTER].setText(array[mSelectedNumbersCopy]);
			}

			isCountChanged = true;
		}

		
		LogUtils.LOGD(TAG, "onFilter() => " + sb.toString());
		LogUtils.LOGD(TAG, "onFilter() => isTypeChanged:" + isTypeChanged + " isGradeChanged:" + isGradeChanged + " isCountChanged:" + isCountChanged);

		// Committing must happen before this dismissal, because onDismiss rebuilds the grid from
		// the committed sets and would otherwise drop the new choice.
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		if(mOnFilterChangedListener != null) {
			mOnFilterChangedListener.OnFilterChanged(sb.toString());
		}
		// The listener gets the string even when nothing changed; only the analytics call depends
		// on a change.
		if(isGradeChanged || isCountChanged || isTypeChanged) {
			AnalyticsManager.sendFilterEvent(mParentActivity, isCountChanged, isGradeChanged, isTypeChanged);
		}
	}

	/**
	 * Appends one cmd=value pair per checked item to sb, updates the committed set and button
	 * label, and returns whether the committed selection changed.
	 */
	private boolean buildFilter(StringBuilder sb, String cmd, SimpleAdapter adapter, int type) {
		boolean isChanged = false;

		HashSet<Integer> selectedIds = type == TYPE_FILTER ? mSelectedTypes : mSelectedGrades;
		// "All" checked clears the committed set; the label is reset only if there was a selection
		// before.
		if(getChecked(adapter, 0)) {
			if(selectedIds.size() != 0) {
				selectedIds.clear();
				isChanged = true;
				if(mTitle.equals("考试作文")){
					if(type == TYPE_FILTER){
						mButtonTextView[type].setText(DEFAULT_TEXT_RES_ID[3]);
					}else{
						mButtonTextView[type].setText(DEFAULT_TEXT_RES_ID[5]);
					}
				}else{
						mButtonTextView[type].setText(DEFAULT_TEXT_RES_ID[type]);
			    }
			}
		} else {
			// Gathers checked positions from 1 upward, e.g. checked items "A" and "B" give
			// "&category1=A&category1=B" and label "A,B".
			HashSet<Integer> ids = new HashSet<Integer>();
			StringBuilder sb_button = new StringBuilder();
			for(int i = 1;i < adapter.getCount();i++) {
				if(getChecked(adapter, i)) {
					try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>)adapter.getItem(i);
						String content = (String) map.get("content");
						// Empty content is left out of the query but still counts in the set and
						// label.
						if(content != null && content.length() != 0) {
							sb.append(cmd);
							sb.append(content);
						}
						if(sb_button.length() != 0) {
							sb_button.append(",");
						}
						sb_button.append(content);
					} catch(Exception e){
					}
					ids.add(i);
				}
			}
			// HashSet equality ignores order, so picking the same items again is not a change and
			// leaves the label alone.
			if(!ids.equals(selectedIds)) {
				if(type == TYPE_FILTER) {
					mSelectedTypes = ids;
				} else {
		
					mSelectedGrades = ids;
				}
				isChanged = true;
				mButtonTextView[type].setText(sb_button);
			}
		}
		return isChanged;
	}

	/**
	 * Receives the built filter string each time OK is pressed, possibly empty when everything is
	 * set to "all".
	 */
	public interface OnFilterChangedListener {
		void OnFilterChanged(String filter);
	}
}
