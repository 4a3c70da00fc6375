/*
 * Shows a paged list of articles from a content URI, selection and title taken from the launching
 * intent or from saved state, with a filter control in a custom action bar. The activity owns the
 * nested BrowseFragment. onResume starts the first load once, reaching the end of the list asks
 * the fragment for the next page, and FilterView changes are passed to the fragment, which
 * restarts the query. The fragment packs each request into a Bundle of token, URI, selection and
 * selectionArgs for reloadFromArguments, then reads totalCount, start and row from the first
 * result row to find where the next page begins. A boolean push_mode preference picks between two
 * sets of layouts, drawables and colors throughout.
 */
package com.selnonex.magic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.ConfigureManager;
import com.selnonex.magic.MyApplication;
import com.selnonex.magic.R;
import com.selnonex.magic.base.BaseListActivity;
import com.selnonex.magic.base.QueryBaseFragment;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.processor.CursorFavArticleProcessor;
import com.selnonex.magic.trd.FilterView;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the list fragment and implements the FilterView callback so filter picks from the action
 * bar reach the fragment.
 */
@SuppressLint("ShowToast")
public class BrowseActivity extends BaseListActivity implements FilterView.OnFilterChangedListener {

    public final static String TAG = BrowseActivity.class.getSimpleName();

    /**
     * These keys name the same three values in the launching intent and in the saved-state bundle,
     * so onInitView can read either source the same way.
     */
    public static final String EXTRA_URI = "_uri";
    public static final String EXTRA_SELECTION = "_selection";
    public static final String EXTRA_TITLE = "_title";

    /**
     * Query inputs handed to the fragment through getUri and getSelection; mTitle is also shown in
     * the action bar and given to FilterView.
     */
    private Uri mUri = null;
    private String mSelection = "";
    private String mTitle = "";

    /**
     * Guards onResume so the initial load runs once per activity instance, not on every return to
     * the screen.
     */
    private boolean mFirstLoading = true;
    private FilterView mFilterDialog;
    /**
     * Assigned only inside getBrowseFragment, so OnFilterChanged ignores filters until that method
     * has run once, which onResume does.
     */
    private BrowseFragment mBrowseFragment;
    /**
     * Kept from the first onInitView so onRestart can rebuild the view from the same bundle; when
     * it is null, the intent is read again.
     */
    Bundle savedInstanceState;
    private ImageView ss_image, gr_image, qt_image, sy_image;
    private View view_test, bottom_boot;

    /**
     * Sets MyApplication.LOWFLAG to 1 and hands the qt_image view to UIUtils.setClick; both
     * onRestart and onResume call it.
     */
    private void setOnclick() {
        MyApplication.LOWFLAG = 1;
        UIUtils.setClick((ImageView) findViewById(R.id.qt_image));
    }

    @Override
    public Fragment onCreateFragment() {
        return new BrowseFragment();
    }

    /**
     * Rebuilds the custom action bar, loads the query inputs, looks up the bottom bar views and
     * creates the filter control; onRestart runs it again, which inflates a fresh action bar and
     * FilterView each time.
     */
    @Override
    public void onInitView(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        View customActionBar;
        // push_mode true selects the alternate action bar layout; the same switch appears in every
        // layout and resource choice below.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false)) {
            customActionBar = getLayoutInflater().inflate(R.layout.action_bar_layout1, null);
        } else {
            customActionBar = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        }
        getSupportActionBar().setCustomView(customActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Saved state wins over the intent, so a recreated activity keeps the URI, selection and
        // title it had before.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(EXTRA_TITLE);
            mUri = savedInstanceState.getParcelable(EXTRA_URI);
            mSelection = savedInstanceState.getString(EXTRA_SELECTION);
        } else {
            mTitle = getIntent().getStringExtra(EXTRA_TITLE);
            mUri = getIntent().getParcelableExtra(EXTRA_URI);
            mSelection = getIntent().getStringExtra(EXTRA_SELECTION);
        }

        bottom_boot = findViewById(R.id.bottom_boot);

        sy_image = (ImageView) findViewById(R.id.sy_image);
        qt_image = (ImageView) findViewById(R.id.qt_image);
        ss_image = (ImageView) findViewById(R.id.ss_image);
        gr_image = (ImageView) findViewById(R.id.gr_image);
        view_test = findViewById(R.id.view_test);

        TextView title = (TextView) customActionBar.findViewById(R.id.textViewTitle);
        title.setText(mTitle);

        View imageViewBack = customActionBar.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BrowseActivity.this.finish();
                UIUtils.transitionFinish(BrowseActivity.this);
            }
        });

        // The activity is passed in as the listener, so filter selections come back through
        // OnFilterChanged.
        mFilterDialog = new FilterView(customActionBar, this, mTitle, this);
    }

    public Uri getUri() {
        return mUri;
    }

    public String getSelection() {
        return mSelection;
    }

    /**
     * After rebuilding the view, reattaches the fragment's adapter to its list and reapplies the
     * bottom bar and divider styling for the current push_mode value.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setOnclick();
        onInitView(savedInstanceState);
        getBrowseFragment().mContentView.setAdapter(getBrowseFragment().mQueryAdapter);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false)) {
            bottom_boot.setBackgroundResource(R.drawable.backgroud1);
            sy_image.setBackgroundResource(R.drawable.firstpage2);
            qt_image.setBackgroundResource(R.drawable.content3);
            ss_image.setBackgroundResource(R.drawable.search2);
            gr_image.setBackgroundResource(R.drawable.my2);
            view_test.setBackgroundResource(R.color.view_line);
            // ListView.setDivider resets the divider height from the drawable's intrinsic height,
            // and a color drawable has none, so the height is set to 1 pixel right after.
            getBrowseFragment().mContentView.setDivider(getResources().getDrawable(R.color.view_line));
            getBrowseFragment().mContentView.setDividerHeight(1);
        } else {
            bottom_boot.setBackgroundResource(R.drawable.backgroud);
            sy_image.setBackgroundResource(R.drawable.firstpage);
            qt_image.setBackgroundResource(R.drawable.content1);
            ss_image.setBackgroundResource(R.drawable.search);
            gr_image.setBackgroundResource(R.drawable.my);
            view_test.setBackgroundResource(R.color.search_line);
            getBrowseFragment().mContentView.setDivider(getResources().getDrawable(R.color.search_line));
            getBrowseFragment().mContentView.setDividerHeight(1);
        }

        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOnclick();
        // Clearing the flag before the request means later resumes never start a second full load.
        if (mFirstLoading) {
            mFirstLoading = false;
            getBrowseFragment().requestLoadData(true);
        }
        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.endSession(this);
    }

    /**
     * Called by the base list when the list reaches its end; the fragment decides whether another
     * page is needed.
     */
    @Override
    protected void onScrollToEnd() {
        getBrowseFragment().tryToLoadNextPage();
    }

    /**
     * Casts whatever getFragment returns to BrowseFragment and caches it in mBrowseFragment for
     * OnFilterChanged.
     */
    private BrowseFragment getBrowseFragment() {
        mBrowseFragment = (BrowseFragment) getFragment();
        return mBrowseFragment;
    }

    /**
     * Distinguishes the favourites list from the general library; the result picks analytics
     * sources, the empty-list text and the last-page rule.
     */
    private boolean isFavList() {
        return getUri().equals(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES);
    }

    /**
     * Consuming the menu key stops the default menu handling from ever running on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TITLE, mTitle);
        outState.putParcelable(EXTRA_URI, mUri);
        outState.putString(EXTRA_SELECTION, mSelection);
    }

    /**
     * The filter string is forwarded as is; BrowseFragment.changeFilter skips it when it equals
     * the current filter.
     */
    @Override
    public void OnFilterChanged(String filter) {
        LogUtils.LOGD(TAG, "filter ..." + filter);
        if (mBrowseFragment != null) {
            mBrowseFragment.changeFilter(filter);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.LOGD(TAG, "onBackPressed（）");
        // A back press first closes an open filter view; only a second press leaves the screen.
        if (mFilterDialog != null && mFilterDialog.isShowing()) {
            mFilterDialog.dismiss();
        } else {
            // 如果dialog不可见，那么执行正常流程，finish
            super.onBackPressed();

            UIUtils.transitionFinish(this);
        }
    }

    /**
     * Loads the list page by page through the base query machinery, keeps paging state from each
     * result, and binds rows with favourite and visited markers.
     */
    public static class BrowseFragment extends QueryBaseFragment implements View.OnClickListener {
        private String mFilter = "";
        private String mQuery = "";
        /**
         * mOffset and mRow come from the start and row columns of the last result, so their sum is
         * where the next page starts; mTotalCount bounds paging in isLastPage.
         */
        private long mOffset = 0;
        private long mTotalCount = 0;
        private int mRow = 0;
        /**
         * Set when a request is sent and cleared in onReloadFinshed, so tryToLoadNextPage never
         * sends a second request while one is pending.
         */
        private boolean mIsLoading = false;
        /**
         * Both maps are handed to UIUtils.getStatus keyed by article path, and both are cleared in
         * onResume.
         */
        private HashMap<String, Boolean> mFavouriteMap = new HashMap<String, Boolean>();

        private Map<String, Boolean> mVisitedMap = new HashMap<String, Boolean>();

        private View mLoadingView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                mLoadingView = inflater.inflate(R.layout.list_view_base_footer1, null);
            } else {
                mLoadingView = inflater.inflate(R.layout.list_view_base_footer, null);
            }

            // The footer is added once and kept hidden until a next-page request starts.
            mContentView.addFooterView(mLoadingView);
            mLoadingView.setVisibility(View.GONE);

            return view;
        }

        /*
         * Callback from filter dialog. Do not load the same filter twice.
         */
        public void changeFilter(String filter) {

            LogUtils.LOGD(TAG, "changeFilter() => " + filter);

            // mFilter starts empty, so choosing an empty filter at first does not trigger a
            // reload.
            if (mFilter.equals(filter)) {
                LogUtils.LOGD(TAG, "changeFilter() filter not changed.");
            } else {
                mFilter = filter;
                requestSearch(true);
            }
        }

        /**
         * With reset, it aborts queued tasks and zeroes all paging state, so the query restarts
         * from row 0 with the current filter; without reset, it asks for the page after the last
         * one received.
         */
        public void requestSearch(boolean reset) {

            mIsLoading = true;
            int token = 0;
            // Token 0 marks a fresh query and token 1 a next-page query; onReloadStart shows the
            // footer spinner only for token 1.
            if (reset) {

                // Abort the tasks not started yet.
                abort();

                // Reset related variables
                mOffset = 0;
                mRow = 0;
                mTotalCount = 0;
            } else {
                // Perform a section query.
                token = 1;
            }

            Bundle args = new Bundle();
            args.putInt("_token", token);
            args.putParcelable("_uri", getBrowseActivity().getUri());
            args.putString("_selection", getBrowseActivity().getSelection());
            // The start is mOffset + mRow and the page size is fixed at 15. This variant
            // also sends the current filter as the third argument, making five arguments against
            // four in requestLoadData.
            String[] selectionArgs = { String.valueOf(mOffset + mRow), String.valueOf(15),
                    mFilter, null, null };
            args.putStringArray("_selectionArgs", selectionArgs);

            // The URI is given both as the target and inside the args bundle under _uri.
            reloadFromArguments(getBrowseActivity().getUri(), args);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Lets the activity hide its action bar based on this list; it needs mContentView,
            // which exists once the view is created.
            getBrowseActivity().registerActionBarAutoHide(mContentView);
        }

        /**
         * Rows use one of two item layouts depending on push_mode; onBindView fills either one by
         * the same view ids.
         */
        @Override
        public View onNewView(Cursor cursor, LayoutInflater inflater, ViewGroup parent) {
            View view;
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                view = inflater.inflate(R.layout.list_item_search_result1, parent, false);
            } else {
                view = inflater.inflate(R.layout.list_item_search_result, parent, false);
            }
            return view;
        }

        @Override
        public void onBindView(View view, Context context, Cursor cursor) {

            // A closed cursor is only logged, and binding goes on to read from it anyway.
            if (cursor.isClosed()) {
                LogUtils.LOGD(TAG, "cursor close !!!");
            }

            String temp = cursor.getString(cursor.getColumnIndex("title"));
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("summary"));
            // The summary always gets an ellipsis appended, even when it is short or empty.
            temp = temp + "...";
            TextView textViewSummary = (TextView) view.findViewById(R.id.textViewSummary);
            textViewSummary.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("author"));
            TextView textViewAuthor = (TextView) view.findViewById(R.id.textViewAuthor);
            textViewAuthor.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("tags"));
            TextView textViewTags = (TextView) view.findViewById(R.id.textViewTags);
            textViewTags.setText(temp);

            TextView textViewData = (TextView) view.findViewById(R.id.textViewData);
            temp = cursor.getString(cursor.getColumnIndex("updateTime"));

            // A null or empty updateTime hides the date view; because rows are recycled, the
            // visible case must set VISIBLE again.
            if (temp == null || "".equals(temp)) {
                textViewData.setVisibility(View.GONE);
            } else {
                textViewData.setVisibility(View.VISIBLE);
                // Stored in seconds, Date expects milliseconds
                temp = temp + "000";
                // Appending three zeros multiplies seconds by 1000, so updateTime 1234 becomes
                // 1234000 ms before formatting as yyyy-MM-dd.
                Date date = new Date(Long.valueOf(temp).longValue());
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                textViewData.setText(sf.format(date));
            }

            bindFavourite(view, cursor);

            // Padding is set in both branches because recycled views keep it, so a row reused away
            // from position 0 would otherwise keep the extra top space.
            if (cursor.getPosition() == 0) {

                // Set padding to avoid overlapping.
                view.setPadding(
                        (int) getResources().getDimension(R.dimen.search_result_padding_left),
                        (int) getResources().getDimension(R.dimen.action_bar_search_height),
                        0,
                        (int) getResources().getDimension(R.dimen.search_header_padding_top));
            } else {
                view.setPadding(
                        (int) getResources().getDimension(R.dimen.search_result_padding_left),
                        0,
                        0,
                        (int) getResources().getDimension(R.dimen.search_header_padding_top));
            }
        }

        /**
         * Empties the status maps and rebinds visible rows, so favourite and visited markers are
         * looked up again after returning from another screen.
         */
        @Override
        public void onResume() {
            super.onResume();

            mFavouriteMap.clear();
            mVisitedMap.clear();

            if (mQueryAdapter != null) {
                mQueryAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Marks the star and title color from the favourite and visited lookups, then attaches a
         * click handler bound to this row.
         */
        private void bindFavourite(View view, Cursor cursor) {

            String path = cursor.getString(cursor.getColumnIndex("path"));

            ImageView imageViewFav = (ImageView) view.findViewById(R.id.imageViewFav);

            if (getFavStatus(path)) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                    imageViewFav.setImageResource(R.drawable.star1);
                } else {
                    imageViewFav.setImageResource(R.drawable.ic_star_red);
                }
            } else {

                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                    imageViewFav.setImageResource(R.drawable.star);
                } else {
                    imageViewFav.setImageResource(R.drawable.ic_star_grey);
                }
            }

            TextView titleView = (TextView) view.findViewById(R.id.textViewTitle);
            if (getVisitedStatus(path)) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false)) {
                    titleView.setTextColor(getResources().getColor(R.color.search_item_title_visited_night));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.search_item_title_visited));
                }
            } else {
                titleView.setTextColor(getResources().getColor(R.color.search_item_title_normal));
            }

            // The position is captured at bind time; on click the handler moves the adapter cursor
            // back to it, since the shared cursor will have moved on by then.
            final int position = cursor.getPosition();
            imageViewFav.setOnClickListener(new CursorFavArticleProcessor() {

                @Override
                protected Cursor getProcessorCursor() {
                    return BrowseFragment.this.getCursor(position);
                }

                @Override
                protected HashMap<String, Boolean> getFavMap() {
                    return BrowseFragment.this.mFavouriteMap;
                }

                @Override
                protected boolean getFavStatus() {
                    return BrowseFragment.this.getFavStatus(getPath());
                }

                @Override
                protected Activity getActivity() {
                    return BrowseFragment.this.getActivity();
                }

                // This getActivity is the override above, so the cast yields the fragment's
                // hosting BrowseActivity.
                @Override
                protected AnalyticsManager.COLLECT_SOURCE getCollectSource() {
                    BrowseActivity activity = (BrowseActivity) getActivity();
                    return activity.isFavList() ? AnalyticsManager.COLLECT_SOURCE.FAV
                            : AnalyticsManager.COLLECT_SOURCE.LIB;
                }

            });
        }

        /**
         * Looks up the favourite status of one path through UIUtils.getStatus, passing the
         * favourite URI and mFavouriteMap.
         */
        private boolean getFavStatus(String path) {
            return UIUtils.getStatus(getActivity(), path, MagicProvider.CONTENT_URI_SINGLE_FAV_ARTICLE, mFavouriteMap);
        }

        private boolean getVisitedStatus(String path) {
            return UIUtils.getStatus(getActivity(), path, MagicProvider.CONTENT_URI_SINGLE_VISITED_ARTICLE,
                    mVisitedMap);
        }

        /**
         * Only next-page loads (token 1) show the footer and its spinner; fresh loads leave the
         * footer as it is.
         */
        @Override
        public void onReloadStart(int tokenId, Uri requestedUri, Bundle requestedArgs) {
            if (tokenId == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReloadFinshed(int tokenId, Cursor cursor) {

            mIsLoading = false;
            // The footer stays visible with its spinner hidden after any load, even one that
            // returned nothing.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);

            // Paging state comes from the first row only; for example start 15, row 15 and
            // totalCount 40 make the next request begin at 30. A null or empty cursor leaves the
            // old values.
            if (cursor != null && cursor.moveToFirst()) {

                mTotalCount = cursor.getLong(cursor.getColumnIndex("totalCount"));
                mOffset = cursor.getLong(cursor.getColumnIndex("start"));
                mRow = cursor.getInt(cursor.getColumnIndex("row"));

                LogUtils.LOGD(TAG, "onReloadFinshed() Current/Total : " + mOffset + " / " + mTotalCount);
                LogUtils.LOGD(TAG, "onReloadFinshed() Row : " + mRow);

            } else {
                LogUtils.LOGD(TAG, "onReloadFinshed() cursor is null. Is it a Network issue ?");
            }
        }

        /**
         * Moves the adapter cursor to the tapped row, opens ContentActivity for that row's path,
         * then records an article event with FAV or LIB as the source.
         */
        @Override
        public void onQueryItemClick(AdapterView<?> adapterView, View view, int position) {

            if (mQueryAdapter == null || mQueryAdapter.getCursor() == null) {
                LogUtils.LOGE(TAG, "onQueryItemClick() Adapter or Cursor is null.");
                return;
            }

            Cursor cursor = mQueryAdapter.getCursor();
            if (!cursor.moveToPosition(position)) {
                LogUtils.LOGE(TAG, "onQueryItemClick() Cursor moveToPosition " + position + " error.");
            } else {
                // Load an article content here
                LogUtils.LOGD(
                        TAG,
                        "onQueryItemClick() Load article "
                                + cursor.getString(cursor.getColumnIndex("title")));

                // Jump to content screen.
                Intent intent = new Intent(getActivity(), ContentActivity.class);

                // The calling class and the article path are the only extras ContentActivity
                // receives from here.
                intent.putExtra("calling_activity", BrowseActivity.class);
                intent.putExtra("path",
                        cursor.getString(cursor.getColumnIndex("path")));

                startActivity(intent);
                UIUtils.transitionEnter(getActivity());

                BrowseActivity activity = (BrowseActivity) getActivity();
                AnalyticsManager.sendArticleEvent(activity, activity.isFavList() ? AnalyticsManager.ARTICLE_SOURCE.FAV
                        : AnalyticsManager.ARTICLE_SOURCE.LIB);
            }
        }

        /**
         * After the base handling, error code 0 on the favourites list swaps in the
         * empty-favourites text.
         */
        @Override
        protected void updateErrorMessage(int error) {
            super.updateErrorMessage(error);

            if (error == 0) {
                if (getBrowseActivity().getUri().equals(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES)) {
                    TextView emptyView = (TextView) mEmptyView.findViewById(R.id.empty_view_text);
                    emptyView.setText(R.string.no_article_in_fav);
                }
            }
        }

        /**
         * Returns the adapter's own cursor moved to the position, not a copy, or null when there
         * is no adapter or cursor or the move fails.
         */
        private Cursor getCursor(int position) {
            if (mQueryAdapter != null && mQueryAdapter.getCursor() != null
                    && mQueryAdapter.getCursor().moveToPosition(position)) {
                return mQueryAdapter.getCursor();
            }

            return null;

        }

        /**
         * Required by View.OnClickListener; clicks on rows go through onQueryItemClick instead.
         */
        @Override
        public void onClick(View v) {
        }

        // ========================================================
        // Below is loading logic
        // ========================================================
        public void requestLoadData(boolean reset) {

            // Unlike requestSearch, a reset here zeroes mRow and mTotalCount but keeps mOffset, so
            // the start is mOffset, which is 0 on the first load.
            LogUtils.LOGD(TAG, "requestLoadData() offset => " + mOffset);

            mIsLoading = true;

            int token = 0;
            // reset is true only for the first load from onResume; next-page loads pass false and
            // use token 1.
            if (reset) {

                // Abort the tasks not started yet.
                abort();

                // Reset related variables
                mRow = 0;
                mTotalCount = 0;
            } else {
                // Perform a section query.
                token = 1;
            }

            Bundle args = new Bundle();
            args.putInt("_token", token);
            args.putParcelable("_uri", getBrowseActivity().getUri());
            args.putString("_selection", getBrowseActivity().getSelection());
            // Same request shape as requestSearch. Example: offset
            // 15, row 15 asks for rows starting at 30.
            String[] selectionArgs = { String.valueOf(mOffset + mRow), String.valueOf(15),
                    mFilter, null };

            args.putStringArray("_selectionArgs", selectionArgs);

            reloadFromArguments(getBrowseActivity().getUri(), args);
        }

        public void tryToLoadNextPage() {

            LogUtils.LOGD(TAG, "onScrollToEnd()");

            // Both checks must pass: no load pending and more rows available or reachable.
            if (!mIsLoading && !isLastPage()) {

                LogUtils.LOGD(TAG, "Auto Loading next page ...");

                requestLoadData(false);
            }
        }

        /**
         * True when there is no adapter, when the list is not favourites and the network is down,
         * or when the next start reaches the total; for example offset 30, row 15 and total 45
         * give 45 >= 45, so paging stops.
         */
        private boolean isLastPage() {

            return mQueryAdapter == null
                    || !getBrowseActivity().getUri().equals(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES)
                    && !ConfigureManager.getInstance(getActivity()).getNetworkConnected()
                    || (mOffset + mRow) >= mTotalCount;
        }

        /**
         * Casts the host activity each time it is called; it depends on the fragment being
         * attached to a BrowseActivity.
         */
        private BrowseActivity getBrowseActivity() {
            return (BrowseActivity) getActivity();
        }
    }

}
