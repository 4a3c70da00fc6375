/*
 * Shows the signed-in user's profile from values cached in SharedPreferences and refreshes those
 * values from the server. initeView binds the views and calls initData. initData draws the cached
 * profile through initViewData, installs a two-row menu adapter and serializes one request JSON
 * that every later fetch reuses. The refresh icon, pull-down and pull-up each start a CommonTask.
 * Its callback, onPostDoInBackGround, writes the returned fields back into the preferences and
 * redraws from them, so the screen always reads its profile from the preferences. push_mode
 * selects night or day resources throughout, and onRestart closes the screen when login_state is
 * false.
 */
package com.selnonex.magic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.R;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.MyMessageRequest;
import com.selnonex.magic.model.MyMessageResult;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.trd.CircularImage;
import com.selnonex.magic.trd.RefreshListView;
import com.selnonex.magic.utils.MD5Encoder;
import com.selnonex.magic.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMessgeActivity extends ActionBarActivity implements
		CommonTask.CommonTaskCallBack {
	/**
	 * ITEM_TITLES, ITEM_ICONS and ITEM_ICONS_NIGHT are parallel arrays indexed by adapter
	 * position. getCount uses ITEM_TITLES.length while getView indexes the icon arrays, so all
	 * three must keep the same length.
	 */
	private static final String[] ITEM_TITLES = { "我的作文", "我的收藏" };
	private static final int[] ITEM_ICONS = { R.drawable.my_composition,
			R.drawable.my_collection };
	private static final int[] ITEM_ICONS_NIGHT = { R.drawable.my_composition1,
			R.drawable.my_collection1 };
	private CircularImage cover_user_photo;
	private TextView penname, grade, score, fans, attention, text_score,
			text_fans, text_attention, text_date;
	private ImageView img_sex, img_wsex, img_ref;
	private RelativeLayout item1, rl_parent;
	private LinearLayout item2;
	View view;
	/**
	 * Holds the request serialized once in initData, including the uid read at that moment.
	 */
	private String json;
	/**
	 * Shared by the click handlers and overwritten on each navigation.
	 */
	Intent intent;
	/**
	 * This rotation is started by the refresh icon and cleared in onPostDoInBackGround.
	 */
	private Animation operatingAnim;
	private RefreshListView listview;
	private LinearInterpolator lin;
	private View viewFooter, view11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messge);
		initActionBar();
		initeView();
	}

	private void initActionBar() {
		// The view is inflated without a parent, so its size comes from the LayoutParams passed to
		// setCustomView.
		view = getLayoutInflater().inflate(R.layout.action_bar_login, null);
		getSupportActionBar().setCustomView(view,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		// Passing only DISPLAY_SHOW_CUSTOM turns off the title and home display, so the custom
		// view fills the bar.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		view.setBackgroundColor(0xFFF2EFEB);
		ImageView backView = (ImageView) view
				.findViewById(R.id.imageViewBack);
		View view1 = view.findViewById(R.id.view1);
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		textViewTitle.setText("个人中心");
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false)) {
			layout.setBackgroundColor(getResources().getColor(R.color.nigth_title));
			textViewTitle.setTextColor(getResources().getColor(R.color.title_night));
			backView.setBackgroundResource(R.drawable.main_item_selector1);
			backView.setImageResource(R.drawable.returnpic);
			view1.setBackgroundResource(R.color.view_line);
		} else {
			layout.setBackgroundColor(getResources().getColor(R.color.search_background));
			textViewTitle.setTextColor(getResources().getColor(R.color.action_bar_title));
			backView.setBackgroundResource(R.drawable.main_item_selector);
			backView.setImageResource(R.drawable.ic_back);
			view1.setBackgroundResource(R.color.search_line);
		}
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				UIUtils.transitionFinish(MyMessgeActivity.this);
			}
		});
	}

	private void initeView() {
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		view11 = findViewById(R.id.view11);
		img_ref = (ImageView) findViewById(R.id.img_ref);
		item1 = (RelativeLayout) findViewById(R.id.item1);
		item2 = (LinearLayout) findViewById(R.id.item2);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		penname = (TextView) findViewById(R.id.penname);
		grade = (TextView) findViewById(R.id.grade);
		score = (TextView) findViewById(R.id.score);
		fans = (TextView) findViewById(R.id.fans);
		attention = (TextView) findViewById(R.id.attention);
		text_score = (TextView) findViewById(R.id.text_score);
		text_fans = (TextView) findViewById(R.id.text_fans);
		text_attention = (TextView) findViewById(R.id.text_attention);
		img_sex = (ImageView) findViewById(R.id.img_sex);
		img_wsex = (ImageView) findViewById(R.id.img_wsex);
		text_date = (TextView) findViewById(R.id.text_date);
		// The LinearInterpolator keeps the rotation at a constant rate instead of easing in and
		// out on each cycle.
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.animation_rotate);
		lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		listview = (RefreshListView) findViewById(R.id.listview);
		// initData uses every view bound above, so it has to run last.
		initData();
	}

	private void initData() {
		// The cached profile is drawn before any network call, so the screen shows the last synced
		// values straight away.
		initViewData();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_mode", false)) {
			listview.setDivider(getResources().getDrawable(R.color.view_line));
		} else {
			listview.setDivider(getResources().getDrawable(R.color.search_line));
		}
		listview.setDividerHeight(1);
		MessageAdapter messageAdapter = new MessageAdapter(this);
		listview.setAdapter(messageAdapter);
		MyMessageRequest messageRequest = new MyMessageRequest();
		Gson gson = new Gson();
		// If MD5Encoder.encode throws, the sign stays unset, but the request is still serialized
		// below with the action and uid already set.
		try {
			messageRequest.setAction("appgetuserinfo");
			messageRequest
					.setUid(PreferenceManager.getDefaultSharedPreferences(this)
							.getString("uid", ""));
			messageRequest.setSign(MD5Encoder.encode("appgetuserinfo"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Serialized only once. All three refresh triggers below send this same string.
		json = gson.toJson(messageRequest);
		img_ref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only while an animation is loaded, because the spinning icon
				// is the visual sign that a fetch is running.
				if (operatingAnim != null) {
					img_ref.startAnimation(operatingAnim);
					CommonTask task = new CommonTask(MyMessgeActivity.this,
							MyMessgeActivity.this, MyMessageResult.class);
					// execute receives the endpoint URL first and the request JSON second. The
					// result comes back through this activity's callback methods.
					task.execute(new String[] { "http://app.essays.example/appgetuserinfo",
							json });
				}
			}
		});
		// Pull-up and pull-down send the identical request. listview.onRefreshFinish is called
		// from onPostDoInBackGround.
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void pullUpLoadMore() {
				CommonTask task = new CommonTask(MyMessgeActivity.this,
						MyMessgeActivity.this, MyMessageResult.class);
				task.execute(new String[] { "http://app.essays.example/appgetuserinfo", json });
			}

			@Override
			public void pullDownRefresh() {
				CommonTask task = new CommonTask(MyMessgeActivity.this,
						MyMessgeActivity.this, MyMessageResult.class);
				task.execute(new String[] { "http://app.essays.example/appgetuserinfo", json });
			}
		});
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only positions 1 and 2 react. Any other position, including 0, is ignored.
				if (position == 1) {
					intent = new Intent(MyMessgeActivity.this,
							MyCompositionActivity.class);
					startActivity(intent);
					UIUtils.transitionEnter(MyMessgeActivity.this);
				} else if (position == 2) {
					intent = new Intent(MyMessgeActivity.this,
							BrowseActivity.class);
					intent.putExtra("_title",
							getResources().getString(R.string.favourite_title));
					// BrowseActivity receives an empty selection and the favourites content URI,
					// so it lists every favourite article.
					intent.putExtra("_selection", "");
					intent.putExtra("_uri",
							MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES);
					startActivity(intent);
					UIUtils.transitionEnter(MyMessgeActivity.this);
				}
			}
		});
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyMessgeActivity.this,
						LoginSuccessActivity.class);
				startActivity(intent);
				UIUtils.transitionEnter(MyMessgeActivity.this);
			}
		});
	}

	private void initViewData() {
		// When no sync date is stored, the default is the current time. On first open, the label
		// therefore shows now rather than being empty.
		text_date.setText("上次同步: "
				+ PreferenceManager.getDefaultSharedPreferences(this).getString(
						"date", getDataTime()));
		// Missing keys show empty text instead of failing.
		penname.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("penName", ""));
		attention.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("followNums", ""));
		fans.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("fansNums", ""));
		grade.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("grade", ""));
		score.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("inteNums", ""));
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_mode", false)) {
			penname.setTextColor(getResources().getColor(R.color.day_addart));
			attention.setTextColor(getResources()
					.getColor(R.color.nigth_textfans));
			fans.setTextColor(getResources().getColor(R.color.nigth_textfans));
			score.setTextColor(getResources().getColor(R.color.nigth_attention));
			grade.setTextColor(getResources().getColor(R.color.nigth_attention));
			text_fans.setTextColor(getResources()
					.getColor(R.color.nigth_textfans));
			text_score.setTextColor(getResources().getColor(
					R.color.nigth_textfans));
			text_attention.setTextColor(getResources().getColor(
					R.color.nigth_textfans));
			rl_parent.setBackgroundResource(R.color.nigth_filter);
			view11.setBackgroundResource(R.color.day_addart);
			item1.setBackgroundResource(R.color.nigth_filter);
			item2.setBackgroundResource(R.color.nigth_filter);
			img_sex.setImageResource(R.drawable.my_man1);
			img_wsex.setImageResource(R.drawable.my_women1);
			text_date.setTextColor(getResources()
					.getColor(R.color.title_night));
		} else {
			penname.setTextColor(getResources().getColor(R.color.day_textmode));
			attention.setTextColor(getResources().getColor(
					R.color.day_textmode));
			fans.setTextColor(getResources().getColor(R.color.day_textmode));
			score.setTextColor(getResources().getColor(R.color.day_textmode));
			grade.setTextColor(getResources().getColor(R.color.day_garde));
			text_fans.setTextColor(getResources().getColor(R.color.day_garde));
			text_score.setTextColor(getResources().getColor(R.color.day_garde));
			text_attention.setTextColor(getResources().getColor(
					R.color.day_garde));
			img_sex.setImageResource(R.drawable.my_man);
			img_wsex.setImageResource(R.drawable.my_women);
			text_date.setTextColor(getResources().getColor(R.color.day_date));
		}
		// Only an exact match of the stored sex with this literal shows img_sex. An empty or any
		// other value shows img_wsex.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getString("sex", "").equals("男")) {
			img_sex.setVisibility(View.VISIBLE);
			img_wsex.setVisibility(View.GONE);
		} else {
			img_sex.setVisibility(View.GONE);
			img_wsex.setVisibility(View.VISIBLE);
		}
		// An empty or missing pic shows the theme's placeholder. A non-empty pic is loaded
		// asynchronously.
		if (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(
				this).getString("pic", ""))) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"push_mode", false)) {
				cover_user_photo
						.setImageResource(R.drawable.login_author1);
			} else {
				cover_user_photo.setImageResource(R.drawable.login_author);
			}
		} else {
			// The image is requested at 90x90 and cached in memory and on disc, so later visits
			// avoid a download.
			ImageSize imageSize = new ImageSize(90, 90);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.login_author)
					.showImageOnFail(R.drawable.login_author)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
			// loadImage binds no view, so the bitmap is placed in onLoadingComplete. Until then,
			// the photo keeps whatever image it already had.
			ImageLoader.getInstance().loadImage(
					PreferenceManager.getDefaultSharedPreferences(this)
							.getString("pic", ""), imageSize, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							cover_user_photo.setImageBitmap(loadedImage);
						}
					});
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView img_view;
		public RelativeLayout rl_item;
		public TextView text_item;
		public ImageView img_arrow;
	}

	/**
	 * Backs the two-row menu. Row count and titles come from ITEM_TITLES.
	 */
	class MessageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public MessageAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return ITEM_TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return ITEM_TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row is inflated only when there is no recycled view. Otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.linear_boot,
						parent, false);
				holder = new ViewHolder();
				holder.img_view = (ImageView) convertView
						.findViewById(R.id.img_view);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				holder.text_item = (TextView) convertView
						.findViewById(R.id.text_item);
				holder.img_arrow = (ImageView) convertView
						.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Night mode sets the background, text colour, arrow and icon. Day mode sets only the
			// icon and leaves the rest as the row layout defines it.
			if (PreferenceManager.getDefaultSharedPreferences(
					MyMessgeActivity.this).getBoolean("push_mode", false)) {
				holder.rl_item.setBackgroundResource(R.color.nigth_filter);
				holder.img_view.setImageResource(ITEM_ICONS_NIGHT[position]);
				holder.text_item.setTextColor(getResources().getColor(R.color.nigth_textitem));
				holder.img_arrow.setImageResource(R.drawable.ic_arrow_night);
			} else {
				holder.img_view.setImageResource(ITEM_ICONS[position]);
			}
			holder.text_item.setText(ITEM_TITLES[position]);
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.keep, R.anim.left_to_right);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen after login_state has become false closes it instead of showing
		// stale profile data.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login_state", false)) {
			finish();
		}
	}

	private String getDataTime() {
		// Uses the 24-hour HH pattern and the default locale and time zone. The same format is
		// used for the stored date and the label.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public void onPreDoInBackGround() {

	}

	@Override
	public void onPostDoInBackGround(BaseJsonInfo result) {
		// A null result or any other BaseJsonInfo type is ignored.
		if (result != null && result instanceof MyMessageResult) {
			MyMessageResult r = (MyMessageResult) result;
			// Each field is committed in its own synchronous edit, so all eight are on disk before
			// initViewData reads them back.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("fansNums", r.data.fansNums).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("followNums", r.data.followNums).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("grade", r.data.grade).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("inteNums", r.data.inteNums).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("penName", r.data.penName).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("pic", r.data.pic).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("sex", r.data.sex).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("date", getDataTime()).commit();
			// Redraws from the preferences just written, so the cached values and the screen stay
			// the same.
			initViewData();
			listview.onRefreshFinish();
			img_ref.clearAnimation();
			// getDataTime is called again instead of reading the stored date, so this can differ
			// from the saved value by the time spent in the commits.
			text_date.setText("上次同步: " + getDataTime());
		}
	}

	/**
	 * A failed request changes nothing, and the cached profile stays on screen.
	 */
	@Override
	public void onDoInBackgroundErr() {

	}

}
