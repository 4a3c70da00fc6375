/*
 * Runs the app's home screen. It picks a day or night layout from the "push_mode" preference and
 * wires clicks on the settings and favourites icons, the search box, six category tiles, the
 * hot-search word chips and a four-item bottom bar, sending each click to another activity.
 * Hot-search words are read from the "main_page_config"/"hot_search" setting, and onCreate starts
 * a CommonTask request whose result onPostDoInBackGround stores under those same names. initView
 * must run before onRestart, because onRestart restyles the views that initView cached. One
 * timestamp, shared by onClick and the chip listeners, drops clicks that come within 1000 ms of
 * the last handled one.
 */
package com.selnonex.magic.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;
import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.ConfigureManager;
import com.selnonex.magic.MyApplication;
import com.selnonex.magic.R;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.HotRequest;
import com.selnonex.magic.model.HotSearch;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.trd.FlowLayout;
import com.selnonex.magic.trd.PushManager;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;
import com.selnonex.magic.utils.UIUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own preference listener, view click listener and CommonTask callback, so preference
 * changes, most clicks and the hot-word request result all arrive at methods of this class.
 */
public class MainActivity extends ActionBarActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        CommonTask.CommonTaskCallBack {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ImageView ivStarred;
    private ImageView ivSettings;
    private EditText editTextSearch;

    /**
     * The four bottom-bar images; onRestart swaps their backgrounds between the night and day
     * drawables.
     */
    private ImageView sy_image;

    private ImageView qt_image;

    private ImageView ss_image;

    private ImageView gr_image;

    /**
     * Reused by the login-gated branches of onClick each time item three or four is tapped.
     */
    private Intent intent;
    /**
     * Re-read from the default preferences under "login_state" on each tap of item three or four;
     * getBoolean returns a primitive with default false, so the unboxing in onClick never meets
     * null.
     */
    public Boolean login_state;
    private View bottom_boot;
    private RelativeLayout main_background;


    /**
     * Runs from both onCreate and onResume, so LOWFLAG is set to 1 and UIUtils.setClick is applied
     * again every time the activity comes to the front.
     */
    private void setOnclick() {

        MyApplication.LOWFLAG = 1;

        ImageView sy_image = (ImageView) this.findViewById(R.id.sy_image);

        UIUtils.setClick(sy_image);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "push_mode" (default false) selects the night variant here and in every styling method
        // below; each method reads it again rather than caching it.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "push_mode", false);

        if (nightMode) {

            this.setContentView(R.layout.activity_main1);
        } else {

            this.setContentView(R.layout.activity_main);
        }
        // Must follow setContentView, because every findViewById in initView searches the layout
        // just set; both layouts therefore need all the ids it looks up.
        initView();
        // initialize push manager
        boolean enabled =
                ConfigureManager.getInstance(this).getBooleanSetting("push_enable", true);
        // Push is on unless the "push_enable" setting says otherwise, and the device id is only
        // logged when push is enabled and the id is non-null.
        PushManager pushMgr = PushManager.getInstance(this);
        pushMgr.setEnable(enabled);
        if (enabled) {
            String token = pushMgr.getDeviceId();
            if (token != null) {
                LogUtils.LOGD(TAG, token);
            }
        }

        setOnclick();

        //自动获取热词
        String urlhot = "http://hotwords.example/hot";
        // The request body is a HotRequest with action "hot", serialized to JSON by Gson. Passing
        // this activity, which implements CommonTaskCallBack, lets the task report back through
        // onPostDoInBackGround or onDoInBackgroundErr.
        HotRequest hotRequestBean = new HotRequest();
        hotRequestBean.setAction("hot");
        CommonTask hotTask = new CommonTask(MainActivity.this,MainActivity.this, HotSearch.class);
        Gson gsonHotRequest = new Gson();
        String jsonHot = gsonHotRequest.toJson(hotRequestBean);

        // The URL and JSON body are the two task parameters. onCreate does not wait, so the chips
        // first show stored or default words.
        hotTask.execute(urlhot, jsonHot);


        //FeedBack 反馈
        FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
        agent.sync();

        PushManager.upgrade(this, PushManager.UPDATE_TYPE_AUTHO);
    }

    /**
     * Caches the views that onRestart and the listeners use later, then builds the chips and
     * tiles. It expects the layout from onCreate to be already set.
     */
    private void initView() {

        // 找到底部那个包含着整个控件的空间，作用是方便于改变它的背景资源
        bottom_boot = MainActivity.this
                .findViewById(R.id.bottom_boot);

        // 找到底部的四个控件，作用是方便于用户点击

        sy_image = (ImageView) this.findViewById(R.id.sy_image);
        qt_image = (ImageView) this.findViewById(R.id.qt_image);
        ss_image = (ImageView) this.findViewById(R.id.ss_image);
        gr_image = (ImageView) this.findViewById(R.id.gr_image);

        main_background = (RelativeLayout) this
                .findViewById(R.id.main_background);

        // Must be assigned before updateHotSeachWords runs below, since that method starts by
        // clearing this layout.
        mFlowLayout= (FlowLayout) findViewById(R.id.flowLayout);


        ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(this);


        // All four bottom-bar items share onClick, which tells them apart by view id.
        View viewbotton = findViewById(R.id.bottom_boot);

        LinearLayout first = (LinearLayout) viewbotton.findViewById(R.id.first);
        first.setOnClickListener(this);

        LinearLayout two = (LinearLayout) viewbotton.findViewById(R.id.two);
        two.setOnClickListener(this);

        LinearLayout three = (LinearLayout) viewbotton.findViewById(R.id.three);
        three.setOnClickListener(this);

        LinearLayout four = (LinearLayout) viewbotton.findViewById(R.id.four);
        four.setOnClickListener(this);

        ivStarred = (ImageView) findViewById(R.id.ivStarred);
        ivStarred.setOnClickListener(this);

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        editTextSearch.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening, so the box acts as a button whose click
        // opens SearchActivity.
        editTextSearch.setInputType(InputType.TYPE_NULL);

        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewSlogan = (ImageView) findViewById(R.id.imageViewSlogan);

        updateHotSeachWords();
        updateCompositionTiles();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters from both stores that onResume registered with, so preference changes made
        // while paused are not delivered here; onResume and onRestart refresh the screen instead.
        SharedPreferences sp =
                getSharedPreferences("main_page_config", Context.MODE_PRIVATE);
        sp.unregisterOnSharedPreferenceChangeListener(this);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(this);

        // Closes the analytics session opened in onResume.
        AnalyticsManager.endSession(this);
    }

    /**
     * The layout chosen in onCreate is not inflated again, so a "push_mode" change made while the
     * activity was stopped is applied by swapping resources on the cached views.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //改变页面模式
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "push_mode", false);

        if (nightMode) {

            main_background.setBackgroundResource(R.color.nigth_title);
            editTextSearch
                    .setBackgroundResource(R.drawable.search_edit_text_background1);
            imageViewLogo.setImageResource(R.drawable.ic_logo1);
            imageViewSlogan.setImageResource(R.drawable.ic_slogan1);
            ivSettings.setImageResource(R.drawable.ic_setting1);
            ivStarred.setImageResource(R.drawable.ic_star_main1);
            bottom_boot.setBackgroundResource(R.drawable.backgroud1);
            sy_image.setBackgroundResource(R.drawable.firstpage3);
            qt_image.setBackgroundResource(R.drawable.content2);
            ss_image.setBackgroundResource(R.drawable.search2);
            gr_image.setBackgroundResource(R.drawable.my2);

        } else {

            main_background.setBackgroundResource(R.color.main_background);
            editTextSearch
                    .setBackgroundResource(R.drawable.search_edit_text_background);

            imageViewLogo.setImageResource(R.drawable.ic_logo);
            imageViewSlogan.setImageResource(R.drawable.ic_slogan);

            ivSettings.setImageResource(R.drawable.ic_setting);
            ivStarred.setImageResource(R.drawable.ic_star_main);


            bottom_boot.setBackgroundResource(R.drawable.backgroud);
            sy_image.setBackgroundResource(R.drawable.firstpage1);
            qt_image.setBackgroundResource(R.drawable.content);
            ss_image.setBackgroundResource(R.drawable.search);
            gr_image.setBackgroundResource(R.drawable.my);
        }

        // Chips and tiles carry per-item colors and drawables chosen at build time, so they are
        // rebuilt to match the current mode.
        updateHotSeachWords();
        updateCompositionTiles();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with onPause, so the listener is active only while the activity
        // is in the foreground.
        SharedPreferences sp =
                getSharedPreferences("main_page_config", Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(this);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);

        // Refreshes the settings icon on every resume, because a "version" change made while
        // unregistered would otherwise be missed.
        updateSettingFlag();

        AnalyticsManager.startSession(this);
        setOnclick();
    }

    /**
     * Dispatches on the changed key: "hot_search" rebuilds the chips, "tiles" rebuilds the tiles
     * and "version" swaps the settings icon. A null key is only logged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.LOGD(TAG,
                "onSharedPreferenceChanged() => " +
                        (key == null ? "null" : key));
        if (key != null) {
            if (key.equals("hot_search")) {
                updateHotSeachWords();
            } else if (key.equals("tiles")) {
                updateCompositionTiles();
            } else if (key.equals("version")) {
                updateSettingFlag();
            }
        }
    }

    /**
     * Reads the stored word list and falls back to the default_hot_search_keys array when it is
     * null or empty. It then clears the flow layout and adds one styled, clickable TextView per
     * word, up to MagicConfig.HOT_SEARCH_COUNT.
     */
    private void updateHotSeachWords() {
        LogUtils.LOGD(TAG, "updateHotSeachWords()");
        List<String> words = ConfigureManager.getInstance(this).getStringArray(
                "main_page_config",
                "hot_search");
        if (words == null || words.size() == 0) {
            String[] defaults = getResources().getStringArray(R.array.default_hot_search_keys);
            words = Arrays.asList(defaults);
        }

        TextView tv = null;

        mFlowLayout.removeAllViews();
        // Padding is 10dp horizontally and 8dp vertically, converted to pixels once outside the
        // loop.
        int px10 = (int) UIUtils.dp2px(this, 10.0F);
        int px8 = (int) UIUtils.dp2px(this, 8.0F);
        // The chip is added before the limit check, so with a limit of 3 and five words the loop
        // adds words one, two and three, then breaks when count reaches 3. At least one chip is
        // always added when the list is non-empty.
        int count = 1;
        for (String w : words) {
            {
                tv = new TextView(getApplicationContext());
                tv.setText(w);
                // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to
                // avoid scaling it twice.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.hot_words_font_size));

                boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean(
                                "push_mode", false);

                if (nightMode) {

                    tv.setTextColor(getResources().getColor(R.color.textmode_nigth));
                    tv.setBackgroundResource(R.drawable.hot_words_background1);

                } else {


                    tv.setTextColor(getResources().getColor(R.color.hot_words));
                    tv.setBackgroundResource(R.drawable.hot_words_background);
                }

                tv.setMaxLines(1);

                tv.setClickable(true);
                tv.setPadding(px10, px8, px10, px8);
                // The word is kept in the tag so the click listener reads the query from the
                // tapped view rather than from the loop variable.
                tv.setTag(w);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares mLastClickTime with onClick. A chip tapped at 5600 ms after a
                        // handled click at 5000 ms gives 600 < 1000 and is ignored.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                        intent.putExtra("query", (String) v.getTag());
                        startActivity(intent);
                        UIUtils.transitionEnter(MainActivity.this);
                    }
                });
                // Shows a pressed style on touch down and restores the mode's normal style on up
                // or cancel. Returning false lets the click listener still receive the gesture.
                tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((TextView) v).setTextColor(getResources().getColor(
                                        R.color.hot_words_pressed));
                                boolean nightOnPress = PreferenceManager
                                        .getDefaultSharedPreferences(MainActivity.this)
                                        .getBoolean("push_mode", false);
                                if (nightOnPress) {
                                    ((TextView) v)
                                            .setBackgroundResource(R.drawable.hot_words_selected1);
                                } else {
                                    ((TextView) v)
                                            .setBackgroundResource(R.drawable.hot_words_selected);
                                }

                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                boolean nightOnRelease = PreferenceManager
                                        .getDefaultSharedPreferences(MainActivity.this)
                                        .getBoolean("push_mode", false);

                                if (nightOnRelease == true) {

                                    ((TextView) v).setTextColor(getResources().getColor(
                                            R.color.textmode_nigth));
                                    ((TextView) v)
                                            .setBackgroundResource(R.drawable.hot_words_background1);
                                } else {
                                    ((TextView) v).setTextColor(getResources().getColor(
                                            R.color.hot_words));
                                    ((TextView) v)
                                            .setBackgroundResource(R.drawable.hot_words_background);
                                }
                                break;
                        }
                        return false;
                    }
                });
                mFlowLayout.addView(tv);
            }

            if (count >= MagicConfig.HOT_SEARCH_COUNT) {
                break;
            }
            count++;
        }
    }

    /**
     * Fills six tiles with titles from composition_tiles and one of six mode-specific drawables.
     * The tiles sit in two rows of three under bottom_bar.
     */
    private void updateCompositionTiles() {
        LogUtils.LOGD(TAG, "updateCompositionTiles()");
        String[] words = getResources().getStringArray(R.array.composition_tiles);
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(
                        "push_mode", false);
        int[] ids = null;
        if (nightMode == true) {
            ids = new int[]{
                    R.drawable.category1_selector1, R.drawable.category2_selector1,
                    R.drawable.category3_selector1, R.drawable.category4_selector1,
                    R.drawable.category5_selector1, R.drawable.category6_selector1
            };
        } else {
            ids = new int[]{
                    R.drawable.category1_selector, R.drawable.category2_selector,
                    R.drawable.category3_selector, R.drawable.category4_selector,
                    R.drawable.category5_selector, R.drawable.category6_selector
            };
        }

        int tileIds[] = new int[]{
                R.id.tileA, R.id.tileB, R.id.tileC
        };
        View view = findViewById(R.id.bottom_bar);
        View linearlayout = view.findViewById(R.id.linearLayout1);
        View tile = null;

        // Indexes 0 to 2 use linearLayout1 and 3 to 5 use linearLayout2. i % 3 maps 3→tileA,
        // 4→tileB and 5→tileC, so composition_tiles must hold at least six entries.
        for (int i = 0; i < 6; ++i) {
            if (i == 3) {
                linearlayout = view.findViewById(R.id.linearLayout2);
            }
            tile = linearlayout.findViewById(tileIds[i % 3]);
            TextView tv = (TextView) tile.findViewById(R.id.textView);
            ImageView iv = (ImageView) tile.findViewById(R.id.imageView);
            tv.setText(words[i]);

            iv.setBackgroundResource(ids[i]);
            // The tile's index is stored in its tag; onClick unboxes it to pick the category
            // title.
            tile.setTag(Integer.valueOf(i));
            tile.setOnClickListener(this);

            // Unlike the chips, tiles only change text color on press, and the same colors are
            // used in both modes.
            tile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((TextView) v.findViewById(R.id.textView)).setTextColor(getResources()
                                    .getColor(R.color.category_font_pressed));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((TextView) v.findViewById(R.id.textView)).setTextColor(getResources()
                                    .getColor(R.color.category_font));
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Chooses among four settings-icon selectors from two inputs: night or day mode, and whether
     * the stored version differs from the default string.
     */
    private void updateSettingFlag() {
        LogUtils.LOGD(TAG, "updateSettingFlag");
        int resId = 0;
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(
                        "push_mode", false);

        if (nightMode == true) {
            resId = R.drawable.setting_selector1;
        } else {
            resId = R.drawable.setting_selector;
        }

        // A stored version other than the default marks an update, which swaps in the settings
        // icon with the marker.
        String version = ConfigureManager.getInstance(this).getStringSetting(
                "version", "benbenmingcheng");

        // a version other than the default marks an available update
        if (!version.equals("benbenmingcheng")) {
            if (nightMode == true) {

                resId = R.drawable.setting_new_selector1;
            } else {
                resId = R.drawable.setting_new_selector;
            }
        }
        // Looks the icon up again by id instead of using the cached field; both refer to the same
        // view from the current layout.
        ImageView ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setImageResource(resId);
    }

    /**
     * Shared debounce timestamp. elapsedRealtime counts from boot, so wall-clock changes do not
     * affect it. Starting at 0 lets the first click through once the device has been up more than
     * a second.
     */
    private long mLastClickTime = 0L;

    @Override
    public void onClick(View v) {
        // Any click handled within 1000 ms of the previous handled click, whether from here or a
        // chip, is dropped before the id switch.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.ivStarred:
                AnalyticsManager.sendEvent(this, AnalyticsManager.EVENT.FAV);
                showFavourites();
                break;
            case R.id.ivSettings:
                AnalyticsManager.sendEvent(this, AnalyticsManager.EVENT.SETTING);
                UIUtils.transition(SettingsActivity.class, MainActivity.this);
                break;
            case R.id.tileA:
            case R.id.tileB:
            case R.id.tileC:
                // An index outside composition_tiles leaves the analytics type as the empty
                // string, but showCategoryArticles still receives that index.
                String[] words = getResources().getStringArray(R.array.composition_tiles);
                String word = "";
                int index = (Integer) v.getTag();
                if (index > -1 && index < words.length) {
                    word = words[index];
                }
                AnalyticsManager.sendEvent(this, AnalyticsManager.EVENT.LIB, "type", word);
                showCategoryArticles(index);
                break;
            case R.id.editTextSearch:
                UIUtils.transition(SearchActivity.class, MainActivity.this, 0, 0);
                break;
            case R.id.first:
            case R.id.two:
            case R.id.three:
            case R.id.four:
                // Item two opens the same browse screen as the sixth tile, index 5. Item first
                // falls through the switch with no action.
                if (v.getId() == R.id.two) {
                    String[] tileTitles = getResources().getStringArray(R.array.composition_tiles);

                    Intent intent = new Intent(this,
                            BrowseActivity.class);
                    intent.putExtra("_title", tileTitles[5]);
                    intent.putExtra("_selection", tileTitles[5]);
                    intent.putExtra("_uri", MagicProvider.CONTENT_URI_CATEGORY_ARTICLES);
                    startActivity(intent);
                    UIUtils.transitionEnter(MainActivity.this);
                } else if (v.getId() == R.id.three) {

                    // Items three and four both gate on "login_state". Logged-in users go to
                    // ContributeActivity or MyMessgeActivity respectively; everyone else goes to
                    // LoginActivity.
                    login_state = PreferenceManager.getDefaultSharedPreferences(
                            MainActivity.this)
                            .getBoolean(
                                    "login_state", false);
                    if (!login_state) {
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        UIUtils.transitionEnter(MainActivity.this);
                    } else {
                        intent = new Intent(MainActivity.this, ContributeActivity.class);
                        startActivity(intent);
                        UIUtils.transitionEnter(MainActivity.this);
                    }

                } else if (v.getId() == R.id.four) {

                    login_state = PreferenceManager.getDefaultSharedPreferences(
                            MainActivity.this)
                            .getBoolean(
                                    "login_state", false);
                    if (login_state) {

                        intent = new Intent(MainActivity.this, MyMessgeActivity.class);
                        startActivity(intent);
                        UIUtils.transitionEnter(MainActivity.this);

                    } else {

                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        UIUtils.transitionEnter(MainActivity.this);
                    }
                }
                break;
        }
    }

    /**
     * Opens BrowseActivity on the favourites URI with an empty selection, so no category name is
     * passed along.
     */
    private void showFavourites() {
        LogUtils.LOGD(TAG, "showFavourites()");
        Intent intent = new Intent(this, BrowseActivity.class);
        intent.putExtra("_title", getResources().getString(R.string.favourite_title));
        intent.putExtra("_selection", "");
        intent.putExtra("_uri", MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES);
        startActivity(intent);
        UIUtils.transitionEnter(this);
    }

    /**
     * The category name serves as both the screen title and the selection passed with the
     * category-articles URI.
     */
    private void showCategoryArticles(int index) {
        String[] words = getResources().getStringArray(R.array.composition_tiles);
        if (index >= words.length) {
            LogUtils.LOGE(TAG, "showCategoryArticles() index error.");
        }
        LogUtils.LOGD(TAG, "showCategoryArticles() => " + words[index]);
        Intent intent = new Intent(this,
                BrowseActivity.class);
        intent.putExtra("_title", words[index]);
        intent.putExtra("_selection", words[index]);
        intent.putExtra("_uri", MagicProvider.CONTENT_URI_CATEGORY_ARTICLES);
        startActivity(intent);
        UIUtils.transitionEnter(this);
    }

    /**
     * Returning true for the menu key consumes it, so no options menu opens; all other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish runs after the default back handling, so the activity also ends along this path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    private ImageView imageViewLogo;
    private ImageView imageViewSlogan;
    private FlowLayout mFlowLayout;

    /**
     * Nothing needs preparing before the hot-word request starts.
     */
    @Override
    public void onPreDoInBackGround() {

    }

    @Override
    public void onPostDoInBackGround(BaseJsonInfo result) {

        // A null result leaves the stored words as they are. Otherwise the result is cast to
        // HotSearch, the class the task was built with, and its list is stored under the same
        // "main_page_config"/"hot_search" names that updateHotSeachWords reads.
        if (result != null) {
            System.out.println("hotresult+===============+" + result);

            ConfigureManager cm = ConfigureManager.getInstance(getApplicationContext());
            cm.setStringArray("main_page_config","hot_search", ((HotSearch) result).getResult());

        }


    }

    /**
     * On failure nothing changes, so the chips keep showing the stored or default words.
     */
    @Override
    public void onDoInBackgroundErr() {

    }
}
