/*
 * Builds a drop-down filter panel with two tabs, category and activity. Each tab has a button view
 * in the parent layout and its own SimpleAdapter, and both share one GridView inside one
 * PopupWindow. showFilter puts the chosen tab's adapter on the grid, highlights its button, sizes
 * the grid from the item count and anchors the popup under the button; mCategoryType records the
 * open tab, or -1 when none is open. Each tab keeps a committed index and a working copy: the grid
 * highlights the copy, and dismissing the popup resets each copy to its committed value and
 * unhighlights the button.
 */
package com.selnonex.magic.trd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnonex.magic.R;
import com.selnonex.magic.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类选择器View
 * 
 */
public class CategoryView implements OnItemClickListener, OnClickListener {
	public interface OnCategoryChangedListener {
		void OnCategoryChanged(String filter);
	}

	private static final int WORDS[] = { 0, 1, 200, 300, 400, 500, 600, 800,
			1000, 1200 };
	private static final int DEFAULT_TEXT_RES_ID[] = { R.string.ctb_category,
			R.string.ctb_activity};

	/**
	 * Indexes into the two-element arrays mView, mButtonTextView and mAdapter; TYPE_ACTIVITY below
	 * is index 1.
	 */
	private int TYPE_CATEGORY = 0;
	private int TYPE_ACTIVITY = 1;
	private View mView[] = new View[2];
	private TextView mButtonTextView[] = new TextView[2];
	private GridView mGridView;
	private PopupWindow mPopupWindow;
	private SimpleAdapter mAdapter[] = new SimpleAdapter[2];
	private int mSelectedCategories = 0; // 记录实际选择
	/**
	 * Working copy that the grid highlights while the popup is open; the dismiss listener resets
	 * it to mSelectedCategories, so picks that were not committed are dropped.
	 */
	private int mSelectedCategoryCopy = 0; // 记录已经选择
	private int mSelectedActivities = 0;
	private int mSelectedActivityCopy = 0;
	/**
	 * -1 means no popup is open; otherwise it holds the open tab's index and is used to
	 * unhighlight that tab's button.
	 */
	private int mCategoryType = -1; // 记录选择类型
	private OnCategoryChangedListener mOnCategoryChangedListener;
	private Activity mParentActivity;

	public CategoryView(View parentView, Activity parentActivity,
			OnCategoryChangedListener onCategoryChangedListener) {
		mOnCategoryChangedListener = onCategoryChangedListener;
		mParentActivity = parentActivity;
		// Must follow the mParentActivity assignment, because getStatusBarHeight reads that field.
		int statusBarHeight = getStatusBarHeight();

		View view = null;

		// The "push_mode" preference picks the filter_view1 layout here and alternate colors in
		// the rest of the class.
		boolean isDark = PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("push_mode", false);

		if (isDark) {
			view = mParentActivity.getLayoutInflater().inflate(
					R.layout.filter_view1, null);
		} else {
			view = mParentActivity.getLayoutInflater().inflate(
					R.layout.filter_view, null);
		}

		// parentView must contain ll_category, ll_activity, textCategory and textActivity, or the
		// listener calls below fail on null.
		mView[TYPE_CATEGORY] = parentView.findViewById(R.id.ll_category);
		mView[TYPE_CATEGORY].setOnClickListener(this);

		mView[TYPE_ACTIVITY] = parentView.findViewById(R.id.ll_activity);
		mView[TYPE_ACTIVITY].setOnClickListener(this);

		mButtonTextView[TYPE_CATEGORY] = (TextView) parentView
				.findViewById(R.id.textCategory);

		mButtonTextView[TYPE_ACTIVITY] = (TextView) parentView
				.findViewById(R.id.textActivity);

		WindowManager windowManager = (WindowManager) mParentActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// Popup height is the display height minus the search action bar and the estimated status
		// bar. For example, a 1280 px display with a 96 px bar at 240 dpi gives 1280 - 96 - 38 =
		// 1146 px.
		int height = windowManager.getDefaultDisplay().getHeight()
				- parentActivity.getResources().getDimensionPixelSize(
						R.dimen.action_bar_search_height)
				- statusBarHeight;
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height,
				true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// showFilter sets mCategoryType before it shows the popup, so on dismiss this
				// index selects a real button; the field returns to -1 only after the button is
				// reset.
				updateCategoryButton(mView[mCategoryType], false);
				mSelectedCategoryCopy = mSelectedCategories;
				mSelectedActivityCopy = mSelectedActivities;
				mCategoryType = -1;
			}
		});

		// The grid lives in the inflated popup layout, not in parentView.
		mGridView = (GridView) view.findViewById(R.id.gridView);

		if (PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("push_mode", false)) {

			view.findViewById(R.id.gridView).setBackgroundResource(R.color.nigth_filter);
			view.findViewById(R.id.linearLayout).setBackgroundResource(R.color.nigth_filter);

		}

		// Needs mParentActivity, which is set above, to load the entry strings; the adapters' item
		// clicks read mGridView only later, when they fire.
		initAdapter();
		view.findViewById(R.id.viewMask).setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		view.findViewById(R.id.buttonOk).setOnClickListener(this);

		// Replaces the focusable=true passed to the constructor. The empty BitmapDrawable gives
		// the popup a background drawable.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void onFilter() {
		StringBuilder categories = new StringBuilder();

	}

	@Override
	public void onClick(View v) {
	}

	private void showOrHideFilter(View v, int type) {
		// Tapping the tab that is already open closes it, and the dismiss listener clears the
		// state; any other tab opens or switches through showFilter.
		if (mCategoryType == type) {
			mPopupWindow.dismiss();
		} else {
			showFilter(v, type);
		}
	}

	private void showFilter(View v, int type) {
		// When switching tabs directly, the old tab's button is unhighlighted before the new one
		// is highlighted.
		if (mCategoryType != -1) {
			updateCategoryButton(mView[mCategoryType], false);
		}
		updateCategoryButton(v, true);

		SimpleAdapter adapter = mAdapter[type];
		mGridView.setAdapter(adapter);
		// Recorded before showAsDropDown so that the dismiss listener and the next toggle see the
		// open tab.
		mCategoryType = type;

		int columnCount = 3;
		if (type == TYPE_CATEGORY) {
			columnCount = 3;
		} else {
			columnCount = 2;
		}
		mGridView.setNumColumns(columnCount);

		int columnCount2 = 3;
		if (type == TYPE_ACTIVITY) {
			columnCount2 = 3;
		} else {
			columnCount2 = 2;
		}
		// The later call wins: category gets columnCount 3 and activity gets columnCount2 3, so
		// both tabs show three columns.
		mGridView.setNumColumns(type == TYPE_CATEGORY ? columnCount : columnCount2);

		int itemCount = mAdapter[type].getCount();

		// 去掉两个叠在一起的不能点击
		if (type == TYPE_CATEGORY) {
			itemCount -= 2;
		}

		int itemCount2 = mAdapter[type].getCount();

		// 去掉两个叠在一起的不能点击
		if (type == TYPE_ACTIVITY) {
			itemCount2 -= 2;
		}

		// Only the row count for the current type is used below. For it, 2 is added back after
		// subtracting the two blank padding items, so rows = adapter count / 3. With 7 entries
		// that is 9 items, 9 / 3 = 3 rows.
		int rowCount = ((type == TYPE_CATEGORY ? 2 : 1) + itemCount)
				/ columnCount;
		int rowCount2 = ((type == TYPE_ACTIVITY ? 2 : 1) + itemCount2)
				/ columnCount2;
		// Height is row height times rows plus 16 dp of padding. For 3 rows of 48 px at 1.5
		// density this gives 144 + 24 = 168 px.
		int height = mParentActivity.getResources().getDimensionPixelSize(
				R.dimen.filter_layout_item_height)
				* rowCount + (int) UIUtils.dp2px(mParentActivity, 16);
		int height2 = mParentActivity.getResources().getDimensionPixelSize(
				R.dimen.filter_layout_item_height)
				* rowCount2 + (int) UIUtils.dp2px(mParentActivity, 16);



		// Capped so that the grid leaves room for the button bar with Cancel and OK inside the
		// fixed popup height.
		height = Math.min(
				height,
				mPopupWindow.getHeight()
						- mParentActivity.getResources().getDimensionPixelSize(
								R.dimen.filter_layout_button_height));

		height2 = Math.min(
				height2,
				mPopupWindow.getHeight()
						- mParentActivity.getResources().getDimensionPixelSize(
								R.dimen.filter_layout_button_height));


		if (type == TYPE_CATEGORY) {
			// RelativeLayout.LayoutParams assumes that the grid's parent in the popup layout is a
			// RelativeLayout.
			mGridView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height));
		} else {
			mGridView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height2));
		}
		mPopupWindow.showAsDropDown(v);
	}

	private void initAdapter() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] category = mParentActivity.getResources().getStringArray(
				R.array.type_entries);
		final int categoryCount = category.length;
		for (int i = 0; i < category.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", category[i]);
			list.add(map);
		}
		HashMap<String, Object> mapDummy = new HashMap<String, Object>();
		// Blank entry added twice (the same map) so that the last grid row is filled; isEnabled
		// makes these positions unclickable.
		mapDummy.put("content", ""); // 用于填满不能使用的空间
		list.add(mapDummy);
		list.add(mapDummy);
		mAdapter[TYPE_CATEGORY] = new SimpleAdapter(mParentActivity, list,
				R.layout.list_item_filter2, new String[] { "content" },
				new int[] { R.id.textView }) {
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView textView = (TextView) v.findViewById(R.id.textView);
				// Highlights the position that matches the working copy, not the committed index,
				// so the color follows picks made while the popup is open.
				textView.setTextColor(position == mSelectedCategoryCopy ? Color
						.parseColor("#ffc400") : Color.parseColor("#443c32"));


				if (PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)) {

					v.findViewById(R.id.main_item_selector1).setBackgroundResource(R.drawable.main_item_selector1);
					TextView textView1 = (TextView) v.findViewById(R.id.textView);
					textView1.setTextColor(position == mSelectedCategoryCopy ? Color.parseColor("#ffc400") : Color.parseColor("#56656B"));
				}

				// Each item view's click is forwarded to onItemClick with the grid as parent,
				// using the position captured for this view.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(mGridView, v, position, getItemId(position));
					}
				});
				return v;
			};

			@Override
			public boolean isEnabled(int position) {
				// Positions from categoryCount on are the two blank padding items, so they report
				// as disabled.
				return position >= categoryCount ? false : super
						.isEnabled(position);
			}
		};

		ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
		category = mParentActivity.getResources().getStringArray(
				R.array.type_entries);
		for (int i = 0; i < category.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", category[i]);
			list2.add(map);
		}
		HashMap<String, Object> mapDummy2 = new HashMap<String, Object>();
		mapDummy2.put("content", ""); // 用于填满不能使用的空间
		list2.add(mapDummy2);
		list2.add(mapDummy2);
		mAdapter[TYPE_ACTIVITY] = new SimpleAdapter(mParentActivity, list2,
				R.layout.list_item_filter2, new String[] { "content" },
				new int[] { R.id.textView }) {
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView textView = (TextView) v.findViewById(R.id.textView);
				textView.setTextColor(position == mSelectedActivityCopy ? Color
						.parseColor("#ffc400") : Color.parseColor("#443c32"));


				if (PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false)) {

					v.findViewById(R.id.main_item_selector1).setBackgroundResource(R.drawable.main_item_selector1);
					TextView textView1 = (TextView) v.findViewById(R.id.textView);
					textView1.setTextColor(position == mSelectedActivityCopy ? Color.parseColor("#ffc400") : Color.parseColor("#56656B"));
				}

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(mGridView, v, position, getItemId(position));
					}
				});
				return v;

			};

			@Override
			public boolean isEnabled(int position) {
				// Both lists are built from R.array.type_entries, so categoryCount equals the length
				// of this list's real entries.
				return position >= categoryCount ? false : super
						.isEnabled(position);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void updateCategoryButton(View v, boolean selected) {
		boolean darkmode = PreferenceManager.getDefaultSharedPreferences(mParentActivity).getBoolean("push_mode", false);

		if (darkmode) {

			// In dark mode the background color is the same whether or not the tab is selected;
			// only the arrow and the text color change.
			v.setBackgroundResource(selected ? R.color.filter_view_selected1
					: R.color.filter_view_selected1);

			Drawable img = mParentActivity.getResources().getDrawable(
					selected ? R.drawable.ic_arrow3 : R.drawable.ic_arrow2);
			// setCompoundDrawables uses the drawable's current bounds, so they are set to its
			// minimum size first; without this the arrow would have empty bounds.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

			// Expects v to be a ViewGroup whose first child is the TextView of the tab label.
			TextView textView = (TextView) ((ViewGroup) v).getChildAt(0);
			textView.setCompoundDrawables(null, null, img, null);
			textView.setTextColor(mParentActivity.getResources().getColor(
							selected ? R.color.filter_view_selected
									: R.color.search_item_text));

		} else {

			v.setBackgroundResource(selected ? R.drawable.filter_item_selected
					: R.drawable.filter_item_background);

			Drawable img = mParentActivity.getResources().getDrawable(
					selected ? R.drawable.ic_arrow1 : R.drawable.ic_arrow4);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

			TextView view = (TextView) ((ViewGroup) v).getChildAt(0);
			view.setCompoundDrawables(null, null, img, null);
			view.setTextColor(mParentActivity.getResources().getColor(
					selected ? R.color.filter_view_selected
							: R.color.search_item_text));

		}
	}

	/**
	 * Returns a fixed pixel height chosen by screen density: 19 at 120 dpi, 38 at 240 dpi, and 25
	 * at 160 dpi or any other density.
	 */
	private int getStatusBarHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mParentActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		int statusBar;
		int densityDpi = displayMetrics.densityDpi;
		if (densityDpi == 160)
			statusBar = 25;
		else if (densityDpi == 240)
			statusBar = 38;
		else if (densityDpi == 120)
			statusBar = 19;
		else
			statusBar = 25;
		return statusBar;
	}

	private boolean getChecked(SimpleAdapter adapter, int position) {
		HashMap<String, Object> map = (HashMap<String, Object>) adapter
				.getItem(position);
		return (Boolean) map.get("checked");
	}

	private void setChecked(SimpleAdapter adapter, int position, boolean checked) {
		HashMap<String, Object> map = (HashMap<String, Object>) adapter
				.getItem(position);
		map.put("checked", checked);
	}
}
