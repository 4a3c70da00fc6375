/*
 * Shows one article, chosen by a path, that a cursor loader fetches from the content provider. The
 * screen holds the title, author, body, tag line and related articles, plus favoriting, social
 * sharing and a popup for font size and day/night style. onCreate restores the path and calling
 * activity, then initControll, initActionBar and initView bind views, hook scrolling and clicks
 * and call retrieveData. The result arrives in onLoadFinished, where it is parsed, displayed, set
 * up for sharing and possibly written back. The "push_mode" preference picks between two sets of
 * layouts and drawables, and switching it reruns the same init sequence.
 */
package com.selnonex.magic.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.ArrowKeyMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.loader.ThrowableCursorLoader;
import com.selnonex.magic.model.article.Article;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.processor.FavArticleProcessor;
import com.selnonex.magic.trd.ContentScrollView;
import com.selnonex.magic.trd.RoboActionBarActivity;
import com.selnonex.magic.trd.SelectionTextView;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;
import com.selnonex.magic.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Acts as its own loader callback, as click listener for the action bar, body text and popup
 * buttons, and as item listener for the related-article list.
 */
public class ContentActivity extends RoboActionBarActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Touch-down position recorded by dispatchTouchEvent and compared with the touch-up position
     * to detect a rightward swipe.
     */
    private float xValue;
    private float yValue;
    private static final String TAG = ContentActivity.class.getSimpleName();

    /**
     * Intent and saved-state keys: the article path handed to the loader, and the Class of the
     * activity the back icon returns to.
     */
    public static final String PATH_EXTRA = "path";
    public static final String EXTRA_CALLING_ACTIVITY = "calling_activity";

    private ImageView mFavView;
    private ImageView mBackView;
    private ImageView shareImg;
    private ImageView day, night,plusView,minusView;
    private SelectionTextView mContentView;
    private TextView mTitle;
    private TextView mAuthor;
    private ProgressBar mProgressView;
    private View mMainContent;
    private View mRelatedArticleBlock;
    private View mEmptyView;
    private TextView mEmptyText;
    private ImageView mEmptyImg;
    private TextView popView;
    RelativeLayout layout;
    private ListView mArticleListView;
    UMQQSsoHandler qqSsoHandler;

    /**
     * Tag line built by setTags from the loaded article; stored as the tags column when the
     * article is favorited.
     */
    private String tags = "";
    private String path = "";
    /**
     * Whether the current path is in the favorites table; set by setFavVieStatus and flipped by
     * postProcess after each favorite toggle.
     */
    private boolean isFav = false;
    /**
     * When null, the back icon acts like the system back key; otherwise it relaunches this
     * activity class.
     */
    private Class<?> mCallingActivity = null;
    private static final int HEADER_HIDE_ANIM_DURATION = 300;


    /**
     * Map handed to UIUtils.getStatus for each related title; cleared in onResume.
     */
    private Map<String, Boolean> mVisitedMap = new HashMap<String, Boolean>();

    /**
     * Keys into each related-article item map, matched by position to the view ids in
     * RELATED_ARTICLE_TO.
     */
    private static final String[] RELATED_ARTICLE_FROM = new String[] { "title",
            "author",
            "tags" };
    private static final int[] RELATED_ARTICLE_TO = new int[] { R.id.relatedArticleTitle, R.id.relatedArticleAuthor,
            R.id.relatedArticleTags };
    private SimpleAdapter mRelatedAdapter = null;

    /**
     * Auto-hide state: sensitivity and minimum Y come from dimension resources in
     * initActionBarAutoHide, the signal accumulates scroll deltas, and mActionBarShown mirrors the
     * last show or hide call.
     */
    private int mActionBarAutoHideSensivity = 0;
    private int mActionBarAutoHideMinY = 0;
    private int mActionBarAutoHideSignal = 0;
    private boolean mActionBarShown = true;

    /**
     * Last parsed article; null until the first successful load, and read by the favorite
     * processor and the share setup.
     */
    private Article article;

    /**
     * Share controller used by both the share icon and configPlatforms; the SDK hands it out by
     * this descriptor string.
     */
    final UMSocialService mController =
            UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Looks up views in whichever content layout is currently set, so it must run after every
     * setContentView and before initView, which uses mContentView and mMainContent. Clicks on the
     * body text open the popup menu.
     */
    private void initControll() {
        mMainContent = findViewById(R.id.mainContent);
        mProgressView = (ProgressBar) findViewById(R.id.progressBar);
        mTitle = (TextView) findViewById(R.id.textViewTitle);
        mAuthor = (TextView) findViewById(R.id.textViewAuthor);

        mContentView = (SelectionTextView) findViewById(R.id.textViewContent);
        mRelatedArticleBlock = findViewById(R.id.relatedArticleBlock);
        mArticleListView = (ListView) findViewById(R.id.relatedArticleList);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyText = (TextView) findViewById(R.id.empty_view_text);
        mEmptyImg = (ImageView) findViewById(R.id.empty_view_image);
        layout=(RelativeLayout)findViewById(R.id.articleView);
        mContentView.setOnClickListener(this);
    }
    /**
     * Inflates the popup with day, night, minus and plus buttons, all routed to onClick. Which of
     * day or night is visible follows the mode field, not the stored preference: mode true shows
     * night, false shows day.
     */
    private void showMenu(){
        View contentView = LayoutInflater.from(this).
                inflate(R.layout.content_menu, null);
        nightDayView=(ImageView)contentView.findViewById(R.id.night);
        minusView=(ImageView)contentView.findViewById(R.id.minus);
        plusView=(ImageView)contentView.findViewById(R.id.plus);
        day=(ImageView)contentView.findViewById(R.id.day);
        day.setOnClickListener(this);
        nightDayView.setOnClickListener(this);
        if(mode){
            day.setVisibility(View.GONE);
            nightDayView.setVisibility(View.VISIBLE);
        }else{
            day.setVisibility(View.VISIBLE);
            nightDayView.setVisibility(View.GONE);
        }
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        final PopupWindow pop = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        // Anchored to the bottom-right of the article layout, with no offset.
        pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.RIGHT, 0,0);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice must agree with the one in initActionBar, since views and drawables
        // both come in two variants keyed by getMode.
        if(getMode()){
            setContentView(R.layout.activity_content1);
        }else{
        setContentView(R.layout.activity_content);
        }
        // A recreated activity takes path and caller from saved state; a fresh launch takes them
        // from the intent extras, which must then be present.
        if (savedInstanceState != null) {
            mCallingActivity = (Class<?>)savedInstanceState.getSerializable(EXTRA_CALLING_ACTIVITY);
            path = savedInstanceState.getString(PATH_EXTRA);
        } else {
            mCallingActivity = (Class<?>)getIntent().getExtras().get(EXTRA_CALLING_ACTIVITY);
            path = getIntent().getStringExtra(PATH_EXTRA);
        }

        // Order matters: content views and action bar icons must both exist before initView
        // registers handlers on them.
        initControll();

        initActionBar();
        initView();

    }

    /**
     * Reads article and spath through the two helpers, so it may only run after a load has set
     * them, as onLoadFinished does.
     */
    private void configPlatforms(){
        // 添加QQ、QZone平台
        addQQQZonePlatform();
        // Turns on the share library's own logging.
        Log.LOG = true;
        // 添加微信、微信朋友圈平台
        addWXPlatform();
    }

    /**
     * @功能描述 : 添加QQ和QZone平台分享
     */
    private void addQQQZonePlatform() {
        // Sets the shared image for the QQ targets from a fixed image URL, then registers QQ with
        // the article title and spath as its target URL, and QZone with the same app credentials.
        // Both need article to be non-null.
        mController.setShareMedia(new UMImage(ContentActivity.this, "http://www.umeng.com/images/pic/banner_module_social.png"));
        // 添加QQ支持, 并且设置QQ分享内容的target url
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        qqSsoHandler = new UMQQSsoHandler(ContentActivity.this, appId,
                appKey);
        qqSsoHandler.setTitle(article.getTitle());
        qqSsoHandler.setTargetUrl(spath);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ContentActivity.this,
                appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }
    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
        // Registers two WeChat handlers, one for chats and one with setToCircle(true) for the
        // moments feed; both take the article title, and the share image is built from spath.
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        mController.setShareImage(new UMImage(this,spath));

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(ContentActivity.this, appId, appSecret);
        wxHandler.setTitle(article.getTitle());
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(ContentActivity.this, appId, appSecret);
        wxCircleHandler.setTitle(article.getTitle());
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    public boolean push_mode;
    /**
     * Reads the stored "push_mode" flag afresh on each call, defaulting to false, and caches it in
     * push_mode. True selects the layouts and drawables whose names end in 1.
     */
    public boolean getMode(){
        push_mode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false);
        return push_mode;
    }

    /**
     * Replaces the action bar content with a custom view in the variant matching getMode, then
     * finds the back, favorite and share icons in it.
     */
    private void initActionBar() {
        View actionBarView;
        if(getMode()){
            actionBarView = getLayoutInflater().inflate(R.layout.action_bar_content1, null);
        }else{
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_content, null);
        }
        getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Only the false-mode action bar gets the light background color.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean
                ("push_mode",false)) {
            actionBarView.setBackgroundColor(0xFFF2EFEB);
        }
        mBackView = (ImageView) actionBarView.findViewById(R.id.imageViewBack);
        mFavView = (ImageView) actionBarView.findViewById(R.id.imageViewFav);
        shareImg=(ImageView)actionBarView.findViewById(R.id.share);
    }

    private void initView() {
        // Before Honeycomb the body text is made focusable and long-clickable and is driven by the
        // arrow-key movement method with a hidden cursor; its size is set to 50 in scaled pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mContentView.setFocusableInTouchMode(true);
            mContentView.setFocusable(true);
            mContentView.setClickable(true);
            mContentView.setTextSize(50);
            mContentView.setLongClickable(true);

            mContentView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            mContentView.setCursorVisible(false);
        }

        // Scroll and click handlers are hooked before loading so they are in place when results
        // show.
        registerActionBarAutoHide();
        registerHandlers();
        retrieveData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogUtils.LOGD(TAG, "onCreateContextMenu()");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void registerHandlers() {
        mBackView.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        // The favorite processor pulls its data through these overrides. It reads article fields,
        // which is why the icon stays unclickable until a load succeeds.
        mFavView.setOnClickListener(new FavArticleProcessor() {
            // Maps null strings to empty ones so the favorite row never stores null in these
            // columns.
            private String getDefaultEmptyString(String str) {
                return str == null ? "" : str;
            }

            @Override
            protected boolean getFavStatus() {
                return isFav;
            }

            @Override
            protected ContentValues getFavArticleContentValues() {
                ContentValues values = new ContentValues();
                values.put("title", getDefaultEmptyString(article.getTitle()));
                values.put("summary", getDefaultEmptyString(article.getSummary()));
                values.put("author", getDefaultEmptyString(article.getAuthor()));
                values.put("path", getDefaultEmptyString(article.getCpath()));
                values.put("tags", tags);
                values.put("count", article.getCount());
                values.put("sourceId", getDefaultEmptyString(article.getId()));
                return values;
            }

            @Override
            protected Activity getActivity() {
                return ContentActivity.this;
            }

            @Override
            protected String getPath() {
                return article.getCpath();
            }

            @Override
            protected String getTitle() {
                return article.getTitle();
            }

            @Override
            protected AnalyticsManager.COLLECT_SOURCE getCollectSource() {
                return AnalyticsManager.COLLECT_SOURCE.DETAILS;
            }

            @Override
            protected void postProcess(String path, boolean isFavBeforeOpDatabase) {
                // The processor reports the state before its database change, so the new state is
                // its opposite.
                isFav = !isFavBeforeOpDatabase;
            }

            @Override
            protected int getNotFavStar() {
                    // Unfavorited star drawable for the current mode, matching the one
                    // setFavVieStatus picks.
                    return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean
                            ("push_mode",false)?R.drawable.star:R.drawable.ic_star_grey;
            }
        });
    }

    /**
     * Hides content and empty view, shows the spinner and disables the favorite icon while article
     * may be null or stale.
     */
    private void startLoading() {
        mMainContent.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mFavView.setClickable(false);
    }

    /**
     * On success reveals the content and enables favoriting; on failure shows the empty view,
     * whose click reruns retrieveData as a retry.
     */
    private void endLoading(boolean hasResult) {
        mProgressView.setVisibility(View.GONE);
        if (hasResult) {
            mMainContent.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mFavView.setClickable(true);
        } else {
            mMainContent.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mFavView.setClickable(false);
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retrieveData();
                }
            });
        }
    }

    private void setTags() {
        tags = getArticleTags(article);
    }

    /**
     * Builds the tag line from up to MagicConfig.MAX_CATEGORIES categories, each followed by a
     * space, then the word count and 字. For example, categories a, b and c with a limit of 2 and a
     * count of 1200 give "a b 1200字"; with no categories the result is "1200字".
     */
    private String getArticleTags(Article article) {
        StringBuilder tags = new StringBuilder();
        if (null != article.getCategories()) {
            for (int i = 0, j = Math.min(article.getCategories().size(), MagicConfig.MAX_CATEGORIES); i < j; i ++) {
                tags.append(article.getCategories().get(i));
                tags.append(" ");
            }
        }

        tags.append(String.valueOf(article.getCount()));
        tags.append("字");
        return tags.toString();
    }

    /**
     * Queries the single-favorite URI with the path as the only selection argument; any row means
     * favorited. The star drawable then depends on both isFav and getMode.
     */
    private void setFavVieStatus(String path) {
        // query database for favorite status
        Cursor cursor = getContentResolver().query(MagicProvider.CONTENT_URI_SINGLE_FAV_ARTICLE,
                null, null, new String[]{path}, null);
        isFav = cursor.getCount() == 0 ? false : true;
        cursor.close();
        if (isFav) {
            if(getMode()){
                mFavView.setImageResource(R.drawable.star1);
            }else {
                mFavView.setImageResource(R.drawable.ic_star_red);
            }

        } else {
            if(getMode()){
                mFavView.setImageResource(R.drawable.star);
            }else {
                mFavView.setImageResource(R.drawable.ic_star_grey);
            }
        }


    }

    /**
     * Favorite status is read straight from the database before the loader starts. restartLoader,
     * not initLoader, is used so a retry or theme switch runs the query again instead of reusing
     * the last result.
     */
    private void retrieveData() {
        LogUtils.LOGD(TAG, path);

        startLoading();
        setFavVieStatus(path);
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        // Text size is in pixels; minus and plus shift it by 5 px each, so 40 becomes 35 or 45,
        // with no lower or upper bound.
        float textSize= mContentView.getTextSize();
        switch (v.getId()) {
            case R.id.imageViewBack:
                // With a caller, CLEAR_TOP plus SINGLE_TOP removes every activity above an
                // existing instance of that class, including stacked article pages, and reuses
                // that instance.
                if (mCallingActivity == null) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(this, mCallingActivity);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    UIUtils.transitionFinish(this);
                }
                break;
            case R.id.share:    //分享
                // Restricts and orders the panel's platforms before opening it; the share content
                // itself was set in onLoadFinished.
                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE);
                mController.openShare(this, false);
                break;

            case R.id.textViewContent:
                showMenu();
                break;

            case R.id.night:
                // Flips the mode field, then slides the night icon out to the right by the day
                // icon's width while the day icon slides in, over 500 ms each.
                mode = !mode;
                float nw = day.getWidth();
                TranslateAnimation nightOut = new TranslateAnimation(0,nw, 0, 0);
                nightOut.setDuration(500);
                nightDayView.setAnimation(nightOut);
                nightDayView.setVisibility(View.GONE);
                TranslateAnimation dayIn = new TranslateAnimation(nw, 0, 0, 0);
                dayIn.setDuration(500);
                day.setAnimation(dayIn);
                day.setVisibility(View.VISIBLE);
                UIUtils.TranslateFinish(this, v);
                // Writes the negation of the stored flag, so each press toggles the preference;
                // getMode then reads the new value to pick the layout.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("push_mode", !getMode()).commit();
                if(getMode()){
                    setContentView(R.layout.activity_content1);
                }else{
                    setContentView(R.layout.activity_content);
                }
                // Rebuilds the screen in the same order as onCreate. configPlatforms runs here
                // with the previously loaded article, and initView loads the article again into
                // the new views.
                initControll();
                configPlatforms();
                initActionBar();
                initView();
                break;
            // Mirror of the night case: slides day out and night in, flips mode and the stored
            // flag, and rebuilds the screen.
            case R.id.day:
                float fw = day.getWidth();
                TranslateAnimation dayOut = new TranslateAnimation(0,fw, 0, 0);
                dayOut.setDuration(500);
                day.setAnimation(dayOut);
                day.setVisibility(View.GONE);
                mode = !mode;
                TranslateAnimation nightIn = new TranslateAnimation(fw, 0, 0, 0);
                nightIn.setDuration(500);
                nightDayView.setAnimation(nightIn);
                nightDayView.setVisibility(View.VISIBLE);
                UIUtils.TranslateFinish(this, v);
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("push_mode", !getMode()).commit();
                if(getMode()){
                    setContentView(R.layout.activity_content1);
                }else{
                    setContentView(R.layout.activity_content);
                }
                initControll();
                configPlatforms();
                initActionBar();
                initView();
                break;
            case R.id.minus:
                mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize-5);
                break;
            case R.id.plus:
                mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize+5);
                break;
        }
    }

    /**
     * Popup toggle state, false on each creation and kept apart from the stored push_mode flag.
     */
    private boolean mode=false;
    ImageView nightDayView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right exit animation instead of the default one.
        overridePendingTransition(R.anim.keep, R.anim.left_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks before an article is loaded, and positions outside the related array.
        if (article == null ||
                article.getRelatedArticles() == null ||
                position <= -1 ||
                position >= article.getRelatedArticles().length) {
            return;
        }

        // Opens another instance of this activity for the related link, forwarding the same caller
        // so the back icon still returns to the original screen.
        Article selectedArticle = article.getRelatedArticles()[position];
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra(PATH_EXTRA, selectedArticle.getLink());
        intent.putExtra(EXTRA_CALLING_ACTIVITY, mCallingActivity);
        startActivity(intent);
        UIUtils.transitionEnter(this);

        AnalyticsManager.sendArticleEvent(this, AnalyticsManager.ARTICLE_SOURCE.RELATED);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader's single selection argument is the path; the loader keeps any thrown error
        // for onLoadFinished to inspect.
        String[] selectionArgs = new String[] {path};
        return new ThrowableCursorLoader(
                this, MagicProvider.CONTENT_URI_CONTENT, null, null, selectionArgs, null);
    }

    /**
     * A RetrofitError without a response is treated as a network failure and shows the mode's
     * network-error image; one with status 404 shows the not-found text. Every error is logged and
     * ends in the empty view with retry.
     */
    private void handleLoadingError(Throwable error) {
        if (error instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) error;
            if (retrofitError.getResponse() == null) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean
                        ("push_mode",false)) {
                    mEmptyImg.setImageResource(R.drawable.ic_network_error1);
                }else{
                    mEmptyImg.setImageResource(R.drawable.ic_network_error);
                }

            } else if (retrofitError.getResponse().getStatus() == 404) {
                mEmptyText.setText(R.string.not_found_article);

            }
        }

        LogUtils.LOGE(TAG, "fail to load error " + error.toString());
        endLoading(false);
    }
    /**
     * Link of the loaded article, used as the share target URL and as the share image source.
     */
    String spath;
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The error is checked before touching the cursor, since a failed load may not carry
        // usable rows.
        Throwable error = ((ThrowableCursorLoader)loader).getError();
        if (error != null) {
            handleLoadingError(error);
            return;
        }

        // Expects a first row whose content column holds the article JSON; if parsing yields null,
        // the error path runs instead.
        cursor.moveToFirst();
        String json = cursor.getString(cursor.getColumnIndex("content"));
        article = Article.getArticle(json);
        if (article == null) {
            handleLoadingError(new IllegalStateException("no article in " + json));
            return;
        }
        System.out.println("------------------------------"+ article.getSpath());
        // spath must be assigned before configPlatforms, which reads it.
        spath  =   article.getSpath();
        mController.setShareContent(article.getContent()+spath);
        this.configPlatforms();
        setTags();

        mContentView.setText(article.getContent());
        // Before Honeycomb the text is set again with a spannable buffer, which the arrow-key
        // movement method from initView works on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mContentView.setText(mContentView.getText(), TextView.BufferType.SPANNABLE);
        }
        mTitle.setText(article.getTitle());
        // Author text may contain HTML markup and is rendered as spanned text.
        mAuthor.setText(Html.fromHtml(article.getAuthor()));

        // Each related article becomes a map with plain-text title and author, a spanned tag line
        // and its link; the link has no view but is read back by the adapter.
        if (article.getRelatedArticles() != null && article.getRelatedArticles().length > 0) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

            for (Article relatedArticle : article.getRelatedArticles()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("title", Html.fromHtml(relatedArticle.getTitle()).toString());
                item.put("author", Html.fromHtml(relatedArticle.getAuthor()).toString());
                item.put("tags", Html.fromHtml(getArticleTags(relatedArticle)));
                item.put("path", relatedArticle.getLink());
                items.add(item);
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean
                    ("push_mode",false)) {
                mRelatedAdapter = new RelatedArticlesAdapter(
                        this, items, R.layout.list_item_related_article1, RELATED_ARTICLE_FROM, RELATED_ARTICLE_TO);
            }else{
            mRelatedAdapter = new RelatedArticlesAdapter(
                    this, items, R.layout.list_item_related_article, RELATED_ARTICLE_FROM, RELATED_ARTICLE_TO);
            }

            mArticleListView.setAdapter(mRelatedAdapter);
            mArticleListView.setOnItemClickListener(this);
            // Sets the list's height from its rows through UIUtils once the adapter is attached.
            UIUtils.setListViewHeightBasedOnChildren(mArticleListView);
            mRelatedArticleBlock.setVisibility(View.VISIBLE);
        } else {
            mRelatedArticleBlock.setVisibility(View.GONE);
        }
        // Scrolls back to the top so a newly loaded article does not open at the old scroll
        // position.
        mMainContent.scrollTo(0, 0);

        endLoading(true);

        // save the content to DB
        int source = cursor.getInt(cursor.getColumnIndex("source"));
        // Only rows whose source column is 0 are written back, pairing the current path with the
        // raw JSON; other source values skip the insert.
        if (source == 0) { // local source don't save it again
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("content", json);
            getContentResolver().insert(MagicProvider.CONTENT_URI_CONTENT, values);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader's data goes away the screen falls back to the empty view.
        endLoading(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the map passed to UIUtils.getStatus and redraws the related titles, so their
        // visited colors are computed again after returning from another page.
        mVisitedMap.clear();
        if (mRelatedAdapter != null) {
            mRelatedAdapter.notifyDataSetChanged();
        }
        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.endSession(this);
    }
    /**
     * @功能描述 : 根据ActionBar相对于主内容的Y坐标显示/隐藏
     * @param contentY
     *            Y坐标
     * @param disY
     *            上次平移距离
     */
    private void onMainContentScrolled(int contentY, int disY) {
        // 降噪
        if (disY > mActionBarAutoHideSensivity)
            disY = mActionBarAutoHideSensivity;
        else if (disY < -mActionBarAutoHideSensivity)
            disY = -mActionBarAutoHideSensivity;

        // 叠加判断信号
        if (Math.signum(disY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // 如果偏移量和上次的信号不同向，信号重新了计算
            mActionBarAutoHideSignal = disY;
        } else {
            // 如果同向，累计信号
            mActionBarAutoHideSignal += disY;
        }

        // 显示的条件：内容Y坐标小于最小值，或者信号量到达指定的负的敏感度；否则隐藏
        boolean shouldShown = contentY < mActionBarAutoHideMinY ||
                (mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity);
        // Example with sensitivity 20: deltas of -8, -8, -8 build the signal to -8, -16, -24, and
        // since -24 <= -20 the bar shows. A following +5 has the opposite sign, so the signal
        // resets to 5 and the bar hides unless contentY is below the minimum. A delta of 50 is
        // first clamped to 20, and while the signal is 0 the sign product is 0, so deltas just
        // accumulate.
        autoShowOrHideActionBar(shouldShown);
    }
    /**
     * @功能描述 : 根据mActionBarShown判断Actionbar需要显示还是隐藏
     * @param show 是否显示
     */
    protected void autoShowOrHideActionBar(boolean show) {
        // Returns early on a repeated state, so show or hide runs only on a change.
        if (show == mActionBarShown)
            return;

        mActionBarShown = show;
        if (show) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    private void initActionBarAutoHide() {
        // Both thresholds are in pixels, like the scroll positions they are compared with.
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(
                R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity = getResources().getDimensionPixelSize(
                R.dimen.action_bar_auto_hide_sensivity);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it does nothing on this screen.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }
    private void registerActionBarAutoHide() {
        initActionBarAutoHide();
        // mainContent must be a ContentScrollView in both layouts for this cast; each scroll
        // passes the new Y and its change, positive as Y grows.
        System.out.println("mMainContent====="+mMainContent);
        ((ContentScrollView) mMainContent).setOnScrollListener(new ContentScrollView.OnScrollListener() {
            @Override
            public void onScrollListener(int currentY, int oldY) {
                onMainContentScrolled(currentY, currentY - oldY);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated page reloads the same article and keeps its back target; a Class
        // object is Serializable.
        outState.putString(PATH_EXTRA, path);
        outState.putSerializable(EXTRA_CALLING_ACTIVITY, mCallingActivity);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Remembers where each touch starts, for the swipe check on touch-up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            xValue = event.getX();

            yValue = event.getY();

        } else if (MotionEvent.ACTION_UP == event.getAction()) {

            float end = event.getX();

            float yEnd = event.getY();

            // 右滑
            if (end - xValue > 150 && Math.abs(yValue - yEnd) < 80) {

                // A rightward move of over 150 px with under 80 px of vertical drift acts as back
                // and is consumed. For example, down at (100, 400) and up at (300, 430) give 200
                // and 30, so the page goes back; any other touch is passed on normally.
                onBackPressed();
                return true;
            }
        }

        return super.dispatchTouchEvent(event);

    }
    /**
     * Binds related items with a view binder that accepts the spanned tag values, and colors each
     * title by whether its path counts as visited.
     */
    class RelatedArticlesAdapter extends SimpleAdapter {

        public RelatedArticlesAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.setViewBinder(UIUtils.SPANNED_VIEW_BINDER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Reads the item's link, which is not bound to any view, to look up its visited
            // status.
            String path = (String)((Map<String, ?>)getItem(position)).get("path");
            TextView textViewTitle = (TextView)v.findViewById(R.id.relatedArticleTitle);
            LogUtils.LOGD(TAG, "set related title color in article page: " + textViewTitle.getText()
                    + "\t" + path);
            if (UIUtils.getStatus(ContentActivity.this, path,
                    MagicProvider.CONTENT_URI_SINGLE_VISITED_ARTICLE, mVisitedMap)) {
                textViewTitle.setTextColor(getResources().getColor(R.color.search_item_title_visited));
            } else {
                textViewTitle.setTextColor(getResources().getColor(R.color.search_item_title_normal));
            }
            return v;
        }
    }
}
