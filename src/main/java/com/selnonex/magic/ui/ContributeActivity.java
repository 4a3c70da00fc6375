/*
 * Lets a user write a titled post, choose a category and an activity from lists fetched from a
 * server, and submit it. onCreate builds the custom action bar and the form, then either requests
 * the two lists through CommonTask or, when offline, registers a receiver that sends the same
 * request once connectivity returns. Both requests report back through onPostDoInBackGround, which
 * tells them apart by result type. List data fills cate and active and turns on the pickers
 * through initControls. A submit result either opens LoginSuccessActivity or re-enables the submit
 * button. Colors everywhere follow the boolean "push_mode" preference, which the existing comments
 * mark as night mode.
 */
package com.selnonex.magic.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.R;
import com.selnonex.magic.model.AppAddArt;
import com.selnonex.magic.model.AppAddArtResult;
import com.selnonex.magic.model.ArtDataRequest;
import com.selnonex.magic.model.ArtDataResult;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.Title;
import com.selnonex.magic.utils.HttpUtil;
import com.selnonex.magic.utils.MD5Encoder;
import com.selnonex.magic.utils.UIUtils;

import java.util.List;
import java.util.Map;

/**
 * Acts as the CommonTask callback for both network calls, so every result, for list loading and
 * for submitting alike, arrives in the same onPostDoInBackGround.
 */
public class ContributeActivity extends ActionBarActivity implements CommonTask.CommonTaskCallBack {
	private RelativeLayout layout;
	LinearLayout contribute_bg;
	private EditText edt_title;
	private ImageView returnBack;
	private ImageView textnext;
	private View view;
	TextView textViewTitle;
	private Intent intent;
	// 添加分类
	private LinearLayout ll_category;
	private TextView textCategory;
	/**
	 * Category choices, taken from the hems field of the list response; null until that response
	 * arrives, and indexed by cateItem when the post is sent.
	 */
	List<Title> cate;
	// 添加活动
	private LinearLayout ll_activity;
	private TextView textActivity;
	/**
	 * Activity choices, taken from the active field of the list response; indexed by activeItem
	 * when the post is sent.
	 */
	List<Title> active;

	private EditText edt_content;

	/**
	 * One popup and one ListView serve both pickers; each label click swaps in that picker's
	 * adapter before showing the popup.
	 */
	private PopupWindow popupWindow;
	private ListView listView, listView1;
	private View view1;
	private View view2;
	private View view3;
	/**
	 * Both start at 0, the Java default for int fields, and are overwritten with the tapped row
	 * position by the picker item listeners.
	 */
	int activeItem;
	int cateItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute);
		initActionBar();
		initview();

		// Offline at creation, no request is sent; the receiver below retries the list request
		// when a connectivity broadcast reports the network is back.
		if (!HttpUtil.isNetWorkOpen(this)) {
			Toast.makeText(this, "无网络，请返回重新进入", Toast.LENGTH_LONG).show();
			IntentFilter filter = new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE");
			// Kept in a field so onDestroy can unregister it; it is only created on this offline
			// path.
			broadcastReceiver = new MyBroadcastReceiver();
			registerReceiver(broadcastReceiver, filter);
		} else {
			try {
				ArtDataRequest jsonAppGetArtData = new ArtDataRequest();
				Gson g = new Gson();
				jsonAppGetArtData.setAction("appgetartdata");
				jsonAppGetArtData.setFrom("selnonex_app");
				// The sign field carries the MD5Encoder result of the action name, matching the
				// action set above.
				jsonAppGetArtData.setSign(MD5Encoder.encode("appgetartdata"));
				String jsonContext = g.toJson(jsonAppGetArtData);
				// The result class passed here is what onPostDoInBackGround later checks with
				// instanceof to know which request finished.
				CommonTask taskLoad = new CommonTask(this, this,
						ArtDataResult.class);
				taskLoad.execute("http://api.example/appgetartdata", jsonContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each pause overwrites both stored strings with the current editor text, empty text
		// included; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("edt_content", edt_content.getText().toString())
				.commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("edt_title", edt_title.getText().toString())
				.commit();

	}

	private void initview() {
		contribute_bg = (LinearLayout) findViewById(R.id.contribute_bg);
		edt_title = (EditText) findViewById(R.id.edt_title);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
		textCategory = (TextView) findViewById(R.id.textCategory);

		textActivity = (TextView) findViewById(R.id.textActivity);
		ll_activity = (LinearLayout) findViewById(R.id.ll_activity);

		edt_content = (EditText) findViewById(R.id.edt_content);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);

		// 夜间模式
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_mode", false)) {
			contribute_bg.setBackgroundResource(R.color.nigth_filter);
			edt_title.setHintTextColor(getResources().getColor(
					R.color.night_titlehint));
			textCategory.setTextColor(getResources().getColor(
					R.color.night_category));
			textActivity.setTextColor(getResources().getColor(
					R.color.night_category));
			edt_content.setHintTextColor(getResources().getColor(
					R.color.night_titlehint));
			edt_content.setTextColor(getResources().getColor(
					R.color.night_titletext));
			edt_title.setTextColor(getResources()
					.getColor(R.color.night_titletext));
			view2.setBackgroundResource(R.color.view_line);
			view1.setBackgroundResource(R.color.view_line);
			// 日间模式
		} else {
			contribute_bg.setBackgroundResource(R.color.login_background);
			edt_title.setHintTextColor(getResources().getColor(
					R.color.day_titlehint));
			textCategory.setTextColor(getResources().getColor(
					R.color.day_category));
			textActivity.setTextColor(getResources().getColor(
					R.color.day_category));
			edt_content.setHintTextColor(getResources().getColor(
					R.color.day_titlehint));
			edt_content.setTextColor(getResources().getColor(
					R.color.day_titletext));
			edt_title.setTextColor(getResources().getColor(
					R.color.day_titletext));
			view2.setBackgroundResource(R.color.search_line);
			view1.setBackgroundResource(R.color.search_line);
		}

		// 初始化popupWindow，禁止点击事件，放在获取数据的后面
		textActivity.setClickable(false);
		// No click listener is attached yet; initControls makes both labels clickable and attaches
		// the listeners only after list data has arrived.
		textCategory.setClickable(false);

		// Explicitly focuses the body editor and asks the input method to show the soft keyboard
		// on tap.
		edt_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_content.requestFocus();
				InputMethodManager imm = (InputMethodManager) edt_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt_content, 0);
			}
		});
	}

	/**
	 * Called from onPostDoInBackGround each time list data arrives; every call builds a new popup
	 * and two adapters bound to the current cate and active lists.
	 */
	private void initControls() {
		View contentview = LayoutInflater.from(this).inflate(
				R.layout.listview_popupwindow, null);
		listView = (ListView) contentview.findViewById(R.id.listview);
		final MyAdapter categoryAdapter = new MyAdapter(this, cate);
		final MyAdapter activityAdapter = new MyAdapter(this, active);
		// 数据获取之后才允许点击选择
		textActivity.setClickable(true);
		textCategory.setClickable(true);

		// The popup sizes to its content; with a background drawable, outside touch and focus set,
		// a tap outside the popup closes it.
		popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		// 点击活动，弹出activity_name
		textActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is swapped even if the popup is already showing, but the popup is
				// only shown and the item listener only reattached when it is closed.
				listView.setAdapter(activityAdapter);
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(textActivity, 0, 0);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping the third row, for example, sets activeItem to 2, shows
							// active.get(2).title on the label and highlights row 2 in the
							// adapter.
							activeItem = position;
							textActivity.setText(active.get(position).title);
							// 夜间模式
							if (PreferenceManager.getDefaultSharedPreferences(
									getApplicationContext()).getBoolean(
									"push_mode", false)) {
								textActivity.setTextColor(getResources()
										.getColor(R.color.night_category));
								// 日间模式
							} else {
								textActivity.setTextColor(getResources()
										.getColor(R.color.action_bar_title));
							}
							activityAdapter.setSelectItem(position);
							// Invalidating rebinds every row so getView recolors the new selection
							// and clears the old highlight.
							activityAdapter.notifyDataSetInvalidated();
							popupWindow.dismiss();
						}
					});
				}
			}
		});
		// 点击分类，弹出category_name
		textCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the activity picker, but writes cateItem and reads titles from cate.
				listView.setAdapter(categoryAdapter);
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(textCategory, 0, 0);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cateItem = position;
							textCategory.setText(cate.get(position).title);
							// 夜间模式
							if (PreferenceManager.getDefaultSharedPreferences(
									getApplicationContext()).getBoolean(
									"push_mode", false)) {
								textCategory.setTextColor(getResources()
										.getColor(R.color.night_category));
								// 日间模式
							} else {
								textCategory.setTextColor(getResources()
										.getColor(R.color.action_bar_title));
							}
							categoryAdapter.setSelectItem(position);
							categoryAdapter.notifyDataSetInvalidated();
							popupWindow.dismiss();
						}
					});
				}
			}
		});
	}

	private void initActionBar() {
		// The custom bar is inflated from its own layout; its views are looked up on this inflated
		// view, not on the activity content.
		view = getLayoutInflater().inflate(R.layout.action_bar_contribute, null);
		getSupportActionBar().setCustomView(view,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		// Showing only the custom view hides the default title and home elements.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		returnBack = (ImageView) view.findViewById(R.id.returnBack);
		textnext = (ImageView) view.findViewById(R.id.textnext);
		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		// view3 is looked up in the activity content, so this relies on setContentView having run
		// first, as onCreate does.
		view3 = findViewById(R.id.view3);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_mode", false)) {
			layout.setBackgroundColor(getResources().getColor(
					R.color.nigth_title));
			textViewTitle.setTextColor(getResources().getColor(
					R.color.title_night));
			returnBack.setBackgroundResource(R.drawable.main_item_selector1);
			returnBack.setImageResource(R.drawable.returnpic);
			textnext.setBackgroundResource(R.drawable.main_item_selector1);
			textnext.setImageResource(R.drawable.textnext1);
			view3.setBackgroundResource(R.color.view_line);
		} else {
			layout.setBackgroundColor(getResources().getColor(
					R.color.login_background));
			textViewTitle.setTextColor(getResources().getColor(
					R.color.action_bar_title));
			returnBack.setBackgroundResource(R.drawable.main_item_selector);
			returnBack.setImageResource(R.drawable.ic_back);
			textnext.setBackgroundResource(R.drawable.main_item_selector);
			textnext.setImageResource(R.drawable.textnext);
			view3.setBackgroundResource(R.color.search_line);
		}
		returnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContributeActivity.this.finish();
				// The exit transition is applied right after finish so it replaces the default
				// animation.
				UIUtils.transitionFinish(ContributeActivity.this);
			}
		});

		// 发表完成按钮，提交数据
		textnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有标题提示填写标题
				if (TextUtils.isEmpty(edt_title.getText().toString())) {
					edt_title.setHint("请输入标题");
					// 夜间模式
					if (PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getBoolean("push_mode",
							false)) {
						edt_title.setHintTextColor(getResources().getColor(
								R.color.night_red));
						// 日间模式
					} else {
						edt_title.setHintTextColor(getResources().getColor(
								R.color.day_red));
					}
					// 点击验证分类
				} else if (textCategory.getText().toString().length() > 4) {
					// 夜间模式
					if (PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getBoolean("push_mode",
							false)) {
						textCategory.setTextColor(getResources().getColor(
								R.color.night_red));
						// 日间模式
					} else {
						textCategory.setTextColor(getResources().getColor(
								R.color.login_red));
					}
					// 点击验证活动
				} else if (textActivity.getText().toString().length() > 4) {
					// 夜间模式
					if (PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getBoolean("push_mode",
							false)) {
						textActivity.setTextColor(getResources().getColor(
								R.color.night_red));
						// 日间模式
					} else {
						textActivity.setTextColor(getResources().getColor(
								R.color.login_red));
					}
				} else if (TextUtils.isEmpty(edt_content.getText().toString())) {
					edt_content.setHint("请输入正文(50~10000字)");
					// 夜间模式
					if (PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getBoolean("push_mode",
							false)) {
						edt_content.setHintTextColor(getResources().getColor(
								R.color.night_red));
						// 日间模式
					} else {
						edt_content.setHintTextColor(getResources().getColor(
								R.color.login_red));
					}

				} else if (edt_content.getText().toString().length() < 50) {
					Toast.makeText(ContributeActivity.this, "正文最少请输入50个字",
							Toast.LENGTH_LONG).show();

					// 验证完成
				} else {
					// Falls back to an empty string when no uid is stored.
					String uid = PreferenceManager
							.getDefaultSharedPreferences(
									ContributeActivity.this).getString("uid",
									"");
					// 有网情况下，向服务器发送数据状态
					if (HttpUtil.isNetWorkOpen(ContributeActivity.this)) {
						try {
							AppAddArt jsonAppAddArt = new AppAddArt();
							Gson g = new Gson();
							jsonAppAddArt.setAction("appAddArt");
							jsonAppAddArt.setUid(uid);
							jsonAppAddArt.setTitle(edt_title.getText()
									.toString());
							// The ids of the chosen activity and category are converted to strings
							// by concatenation with an empty string.
							jsonAppAddArt.setEid(""
									+ active.get(activeItem).id);
							jsonAppAddArt.setCateId(""
									+ cate.get(cateItem).id);
							jsonAppAddArt.setContent(edt_content.getText()
									.toString());
							// Unlike the list request, the sign here is the MD5Encoder result of
							// the title text.
							jsonAppAddArt.setSign(MD5Encoder.encode(edt_title
									.getText().toString()));
							jsonAppAddArt.setFrom("selnonex_app");
							String jsonAppReq = g.toJson(jsonAppAddArt);
							CommonTask addArtTask = new CommonTask(
									ContributeActivity.this,
									ContributeActivity.this,
									AppAddArtResult.class);
							// Disabled before the request starts so repeated taps cannot send
							// duplicates; onDoInBackgroundErr or a non-200 result turns it back
							// on.
							textnext.setEnabled(false);
							addArtTask.execute("http://api.example/appaddart",
									jsonAppReq);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 无网，用户状态
					} else {
						Toast.makeText(ContributeActivity.this, "请链接网络",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after the default back handling has finished the activity, replacing its exit
		// animation.
		overridePendingTransition(R.anim.keep, R.anim.left_to_right);

	}

	@Override
	public void onPreDoInBackGround() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPostDoInBackGround(BaseJsonInfo result) {
		// The result type decides the path: list data configures the pickers; a submit result
		// decides between leaving and retrying.
		if (result instanceof ArtDataResult) {
			active = ((ArtDataResult) result).data.active;
			cate = ((ArtDataResult) result).data.hems;
			initControls();

		} else if (result instanceof AppAddArtResult) {
			// The response code is compared as the string "200"; any other value, including null,
			// shows the server message.
			if ("200".equals(((AppAddArtResult) result).code)) {
				Toast.makeText(getApplicationContext(), "投稿成功~感谢亲~",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, LoginSuccessActivity.class);
				startActivity(intent);
				UIUtils.transitionEnter(this);
				// Finishing removes the form from the back stack, so returning from the next
				// screen does not reopen it.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), ((AppAddArtResult) result).msg,
						Toast.LENGTH_LONG).show();
				textnext.setEnabled(true);
			}
		}
	}

	/**
	 * Any background failure re-enables the submit button; after a failed list request the pickers
	 * stay without listeners.
	 */
	@Override
	public void onDoInBackgroundErr() {
		textnext.setEnabled(true);
	}

	/**
	 * Backs both picker lists; selectPosition -1 means no row is highlighted until setSelectItem
	 * is called.
	 */
	public class MyAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		List<Title> lists;

		int selectPosition = -1;

		public MyAdapter(Context context, List<Title> list) {
			this.inflater = LayoutInflater.from(context);
			this.lists = list;
		}

		/**
		 * Appends to the existing list rather than replacing it, then notifies the view.
		 */
		public void setList(List<Title> list) {
			if (list != null) {
				this.lists.addAll(list);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null list, so the ListView draws nothing before data is set.
			return lists == null ? 0 : (lists.size() > 0 ? lists.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; getView reads titles directly from lists instead of
			// going through getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TextView pop_text = null;
			// A new row stores its TextView as the tag so recycled rows can reuse it without
			// another lookup.
			if (v == null) {
				v = inflater.inflate(R.layout.poplistview_item, null);
				pop_text = (TextView) v.findViewById(R.id.pop_item);
				v.setTag(pop_text);
			} else {
				pop_text = (TextView) v.getTag();
			}
			// The selected row gets the pressed color; all other rows get the normal color for the
			// current mode.
			if (selectPosition == position) {
				// 夜间模式
				if (PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean("push_mode", false)) {
					pop_text.setTextColor(getResources().getColor(
							R.color.night_listviewpress));
					// 日间模式
				} else {
					pop_text.setTextColor(getResources().getColor(
							R.color.action_bar_title));
				}
			} else {
				// 夜间模式
				if (PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean("push_mode", false)) {
					pop_text.setTextColor(getResources().getColor(
							R.color.night_listview));
					// 日间模式
				} else {
					pop_text.setTextColor(getResources().getColor(
							android.R.color.white));
				}
			}
			pop_text.setText(lists.get(position).title);
			return v;
		}

		public void setSelectItem(int selectItem) {
			this.selectPosition = selectItem;
		}
	}

	/**
	 * Null unless the activity was created offline; onDestroy uses that to decide whether to
	 * unregister.
	 */
	BroadcastReceiver broadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering only when a receiver was registered avoids an IllegalArgumentException for
		// an unknown receiver.
		if (broadcastReceiver != null)
			this.unregisterReceiver(broadcastReceiver);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast received while online sends another list request, and
			// each successful response runs initControls again.
			if (HttpUtil.isNetWorkOpen(ContributeActivity.this)) {
				Toast.makeText(ContributeActivity.this, "已连接网络",
						Toast.LENGTH_LONG).show();
				try {
					ArtDataRequest jsonAppGetArtData = new ArtDataRequest();
					Gson g = new Gson();
					jsonAppGetArtData.setAction("appgetartdata");
					jsonAppGetArtData.setFrom("selnonex_app");
					jsonAppGetArtData.setSign(MD5Encoder
							.encode("appgetartdata"));
					String jsonContext = g.toJson(jsonAppGetArtData);
					CommonTask taskLoad = new CommonTask(
							ContributeActivity.this, ContributeActivity.this,
							ArtDataResult.class);
					taskLoad.execute("http://api.example/appgetartdata", jsonContext);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(ContributeActivity.this, "请连接网络",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	List<Map<String, String>> data;
	List<Map<String, String>> data1;
	public Boolean login_state;
}
