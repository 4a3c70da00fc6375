/*
 * Runs the search screen: a custom action bar holds an auto-complete query editor, back and cancel
 * views and a FilterView, and the nested SearchFragment loads paged results into a list with
 * favourite and visited marks, a next-page footer, related terms and hot-word chips when nothing
 * is found. Typed searches, suggestion picks, related terms, hot words and filter changes all end
 * in SearchFragment.requestSearch, which sends token 0 for a new search or token 1 for the next
 * page to reloadFromArguments. onReloadStart and onReloadFinshed then update the pagination state
 * and footer for that token. The activity and fragment share state both ways: the activity reads
 * the fragment's last query to reset the editor and to save instance state, while the fragment
 * writes chosen terms back into the activity's editor. initActionBar must run before initView or
 * reView, because they use the views it assigns.
 */
package com.selnonex.magic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.ConfigureManager;
import com.selnonex.magic.R;
import com.selnonex.magic.base.BaseListActivity;
import com.selnonex.magic.base.QueryBaseFragment;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.processor.CursorFavArticleProcessor;
import com.selnonex.magic.trd.FilterView;
import com.selnonex.magic.trd.FlowLayout;
import com.selnonex.magic.trd.MagicAutoCompleteTextView;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;
import com.selnonex.magic.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts SearchFragment through onCreateFragment and listens both to edits of the query editor
 * (TextWatcher) and to clicks on the back and cancel views.
 */
public class SearchActivity extends BaseListActivity implements TextWatcher, View.OnClickListener {

    public static final String SOURCE = "search_source";


    private SearchFragment mSearchFragment;
    private MagicAutoCompleteTextView mSearchEditor;
    private TextView mCancleView;
    private View mBackButton;
    /**
     * Built in initActionBar; its filter changes go to SearchFragment.changeFilter, and it is
     * dismissed when the editor gains focus or when Back is pressed while it shows.
     */
    private FilterView mFilterDialog;
    private LinearLayout mSearchLinearLayout;
    /**
     * True until the first onResume, which runs a search for any query already restored into the
     * editor.
     */
    private boolean mFirstLoading = true;
    /**
     * Suppresses the suggestion drop-down on the editor's first focus gain, which initView itself
     * causes when the starting query is empty.
     */
    private boolean mFocusFirstTime = true;
    /**
     * Set only in initView and kept so reView can attach the same focus handling to the editor
     * rebuilt in onRestart.
     */
    private View.OnFocusChangeListener mFocusListener;
    /**
     * Passed to FilterView as its title; nothing in this class changes it from empty.
     */
    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited mbootview is hidden on this screen.
        mbootview.setVisibility(View.GONE);

    }

    private static final String TAG = SearchActivity.class.getSimpleName();

    @Override
    public Fragment onCreateFragment() {
        return new SearchFragment();
    }

    /**
     * Holds the bundle given to onInitView; onRestart has none of its own and reuses this one, so
     * a query restored at creation is restored again on restart.
     */
    Bundle savedInstanceState;

    @Override
    public void onInitView(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        mSearchFragment = (SearchFragment) getFragment();
        // initActionBar must come first: initView reads mSearchEditor, mBackButton, mCancleView
        // and mSearchLinearLayout, which only initActionBar assigns.
        initActionBar(savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Inflates a fresh action bar, which picks up a push_mode change made while stopped, then
        // reView wires the new editor using the mFocusListener created by initView.
        initActionBar(savedInstanceState);
        reView(savedInstanceState);

        // Reattaches the fragment's existing adapter, then sets a 1-pixel divider whose color
        // follows the push_mode preference.
        mSearchFragment.mContentView.setAdapter(mSearchFragment.mQueryAdapter);


        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false);
        if (nightMode) {
            mSearchFragment.mContentView.setDivider(getResources().getDrawable(R.color.view_line));
            mSearchFragment.mContentView.setDividerHeight(1);
        } else {
            mSearchFragment.mContentView.setDivider(getResources().getDrawable(R.color.search_line));
            mSearchFragment.mContentView.setDividerHeight(1);
        }
    }

    /**
     * Inflates the night (action_bar_search1) or day custom action bar layout according to
     * push_mode, shows only that custom view, and assigns the editor, back, cancel and layout
     * fields used everywhere else; each call replaces those fields with views from a new layout.
     */
    private void initActionBar(Bundle savedInstianceState) {
        View view;
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false);
        if (nightMode)
            view = getLayoutInflater().inflate(R.layout.action_bar_search1, null);
        else
            view = getLayoutInflater().inflate(R.layout.action_bar_search, null);
        getSupportActionBar().setCustomView(view,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mBackButton = view.findViewById(R.id.imageViewBack);
        mBackButton.setOnClickListener(this);
        mCancleView = (TextView) view.findViewById(R.id.textViewCancel);
        mCancleView.setOnClickListener(this);
        mSearchEditor = (MagicAutoCompleteTextView) view.findViewById(R.id.editTextSearch);
        mSearchLinearLayout = (LinearLayout) view.findViewById(R.id.searchLinearLayout);
        mFilterDialog = new FilterView(view, this, mTitle, new FilterView.OnFilterChangedListener() {
            @Override
            public void OnFilterChanged(String filter) {
                // Filter changes are dropped while the fragment field is still null.
                if (mSearchFragment != null)
                    mSearchFragment.changeFilter(filter);
            }
        });
    }

    /**
     * Repeats initView's editor wiring for the editor built by a later initActionBar call, but
     * reuses mFocusListener instead of creating one, and finishes by closing the drop-down and
     * letting the fragment rebuild its footer.
     */
    public void reView(Bundle savedInstianceState) {
        mSearchFragment.setOnSearchListener(new SearchFragment.OnQueryTextChangedListener() {
            @Override
            public void OnQueryTextChanged(String query) {
            }
        });

        // The query comes from the field savedInstanceState (the bundle kept from onInitView),
        // falling back to the launching intent's "query" extra; null becomes empty.
        String query = null;
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            LogUtils.LOGD(TAG, "Restore() => " + query);
        } else {
            query = getIntent().getStringExtra("query");
        }
        if (query == null) query = "";
        mSearchEditor.setText(query);
        mSearchEditor.addTextChangedListener(this);
        mSearchEditor.init(this, new MagicAutoCompleteTextView.OnSuggestionItemClickListener() {
            @Override
            public void onSuggestionItemClick(String query, boolean fromRecentSuggestion) {
                mSearchFragment.updateSearchSource(fromRecentSuggestion ?
                        AnalyticsManager.SEARCH_SOURCE.HISTORY : AnalyticsManager.SEARCH_SOURCE.SUGGESTION);
                mSearchFragment.requestSearch(query, true);
                mSearchEditor.clearFocus();
            }
        }, new MagicAutoCompleteTextView.OnBackKeyPressedListener() {
            @Override
            public void onBackKeyPressed() {
                onBackPressed();
            }
        });
        mSearchEditor.setThreshold(1);
        mSearchEditor.setOnFocusChangeListener(mFocusListener);

        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mSearchFragment.updateSearchSource(AnalyticsManager.SEARCH_SOURCE.INPUT);
                    mSearchFragment.requestSearch(mSearchEditor.getText().toString(), true);
                    mSearchEditor.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        if (!TextUtils.isEmpty(query)) {
            mSearchEditor.setSelection(query.length());
            mSearchEditor.setCursorVisible(false);
            mSearchEditor.clearFocus();
            hideIme();
        } else {
            mSearchEditor.requestFocus();
        }
        // Closes any suggestion list that setText or focus may have opened, then
        // SearchFragment.reset re-inflates the footer so its layout matches the current push_mode
        // value.
        mSearchEditor.dismissDropDown();
        mSearchFragment.reset();
    }

    /**
     * Restores the starting query into the editor and wires every editor callback: text changes,
     * suggestion picks, the back key, focus changes and the IME search action. Ends either by
     * parking the cursor after a non-empty query with the keyboard hidden, or by focusing the
     * empty editor so typing can start.
     */
    private void initView(Bundle savedInstianceState) {
        mSearchFragment.setOnSearchListener(new SearchFragment.OnQueryTextChangedListener() {
            @Override
            public void OnQueryTextChanged(String query) {
            }
        });

        String query = null;
        // A saved bundle wins over the intent, so after recreation the editor shows the last
        // searched query (see onSaveInstanceState) rather than the launch query.
        if (savedInstianceState != null) {
            query = savedInstianceState.getString("query");
            LogUtils.LOGD(TAG, "Restore() => " + query);
        } else {
            query = getIntent().getStringExtra("query");
        }
        // Normalized to empty so setText and the isEmpty test below never see null.
        if (query == null) query = "";
        mSearchEditor.setText(query);
        mSearchEditor.addTextChangedListener(this);
        // Picking a suggestion records for analytics whether it came from history or from live
        // suggestions, starts a fresh search (reset true) and drops focus, which puts the action
        // bar back into its idle state.
        mSearchEditor.init(this, new MagicAutoCompleteTextView.OnSuggestionItemClickListener() {
            @Override
            public void onSuggestionItemClick(String query, boolean fromRecentSuggestion) {
                mSearchFragment.updateSearchSource(fromRecentSuggestion ?
                        AnalyticsManager.SEARCH_SOURCE.HISTORY : AnalyticsManager.SEARCH_SOURCE.SUGGESTION);
                mSearchFragment.requestSearch(query, true);
                mSearchEditor.clearFocus();
            }
        }, new MagicAutoCompleteTextView.OnBackKeyPressedListener() {
            @Override
            public void onBackKeyPressed() {
                onBackPressed();
            }
        });
        // Suggestions start filtering after one typed character.
        mSearchEditor.setThreshold(1);
        // The focus listener switches the action bar between an editing state (focused) and an
        // idle state (unfocused).
        mSearchEditor.setOnFocusChangeListener(mFocusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.LOGD(TAG, "SearchEditor onFocusChange() hasFocus => " + hasFocus);
                MagicAutoCompleteTextView view = (MagicAutoCompleteTextView) v;
                if (hasFocus) {
                    if (mFilterDialog != null) mFilterDialog.dismiss();
                    // The first focus gain does not pop up suggestions; every later gain does.
                    if (mFocusFirstTime) {
                        mFocusFirstTime = false;
                    } else {
                        view.showDropDown();
                    }
                    mSearchEditor.setCursorVisible(true);
                    // Editing state: the back button gives way to the cancel/search text view, and
                    // the filter layout becomes INVISIBLE, which keeps its space in the bar.
                    mBackButton.setVisibility(View.GONE);
                    mCancleView.setVisibility(View.VISIBLE);
                    getSupportActionBar().getCustomView().findViewById(R.id.layoutFilter).setVisibility(View.INVISIBLE);
                    // The padding dimensions are swapped relative to the idle branch: the right
                    // dimension goes on the left side and the left dimension on the right.
                    mSearchLinearLayout.setPadding((int) getResources().getDimension(R.dimen.search_editor_padding_right)
                            , 0, (int) getResources().getDimension(
                            R.dimen.search_editor_padding_left), 0);
                    getSupportActionBar().getCustomView().requestLayout();

                    // Sets the cancel view's label for the text currently in the editor.
                    updateButton();
                } else {
                    mSearchEditor.setCursorVisible(false);
                    mBackButton.setVisibility(View.VISIBLE);
                    mCancleView.setVisibility(View.GONE);
                    mSearchEditor.dismissDropDown();

                    getSupportActionBar().getCustomView().findViewById(R.id.layoutFilter).setVisibility(View.VISIBLE);
                    mSearchLinearLayout.setPadding((int) getResources().getDimension(R.dimen.search_editor_padding_left)
                            , 0, (int) getResources().getDimension(
                            R.dimen.search_editor_padding_right), 0);
                    getSupportActionBar().getCustomView().requestLayout();
                    // Leaving the editor puts back the query last sent to the fragment, so text
                    // typed but not searched is discarded; e.g. after searching "cat", typing
                    // "cats" and tapping away shows "cat" again.
                    view.setText(mSearchFragment.getQueryString());
                    InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), 0);
                }
            }
        });

        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the IME search action and a hardware Enter key run the search with source
                // INPUT; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mSearchFragment.updateSearchSource(AnalyticsManager.SEARCH_SOURCE.INPUT);
                    mSearchFragment.requestSearch(mSearchEditor.getText().toString(), true);
                    mSearchEditor.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        // A non-empty starting query leaves the editor unfocused with the keyboard hidden; the
        // search itself is started later in onResume.
        if (!TextUtils.isEmpty(query)) {
            mSearchEditor.setSelection(query.length());
            mSearchEditor.setCursorVisible(false);
            mSearchEditor.clearFocus();
            hideIme();
        } else {
            // An empty query focuses the editor; this is the first focus gain, so mFocusFirstTime
            // keeps the drop-down closed.
            mSearchEditor.requestFocus();
        }
    }

    private void hideIme() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), 0);
    }

    /**
     * The label changes only while the editor has focus: it reads cancel for empty text and search
     * otherwise, matching the emptiness test onClick uses to decide what a tap does.
     */
    private void updateButton() {
        boolean empty = TextUtils.isEmpty(mSearchEditor.getText());
        if (mSearchEditor.hasFocus()) {
            int labelId = empty ? R.string.cancel : R.string.search;
            mCancleView.setText(labelId);
        }
    }

    @Override
    public void onClick(View view) {
        // The back image leaves the screen. The cancel view searches non-empty text; with empty
        // text it leaves the screen if nothing has been searched yet, and otherwise just drops
        // focus, which restores the last query into the editor.
        switch (view.getId()) {
            case R.id.imageViewBack:
                UIUtils.transitionFinish(this);
                break;
            case R.id.textViewCancel:
                String query = mSearchEditor.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    mSearchFragment.requestSearch(query, true);
                    mSearchEditor.clearFocus();
                } else {
                    if (mSearchFragment.isFirstSearch()) {
                        UIUtils.transitionFinish(this);
                    } else {
                        mSearchEditor.clearFocus();
                    }
                }
                break;
        }
    }

    /**
     * Private, yet reachable from the nested SearchFragment, which uses it to write chosen terms
     * into the editor and to save queries.
     */
    private MagicAutoCompleteTextView getSearchEditor() {
        return mSearchEditor;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hands the launching intent to onNewIntent once creation has finished.
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per activity instance: a query already in the editor (from the intent or saved
        // state) is searched with source HOT and reset true.
        if (mFirstLoading) {
            mFirstLoading = false;
            if (!TextUtils.isEmpty(mSearchEditor.getText())) {
                LogUtils.LOGD(TAG, "Search data onResume() !");
                mSearchFragment.updateSearchSource(AnalyticsManager.SEARCH_SOURCE.HOT);
                mSearchFragment.requestSearch(mSearchEditor.getText().toString(), true);
            }
        }

        // 重新返回搜索时，显示历史记录
        if (TextUtils.isEmpty(mSearchEditor.getText()))
            mSearchEditor.tryFiltering();

        // Each onResume starts an analytics session, and the matching onPause ends it.
        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.endSession(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Keeps the cancel/search label in step with every edit.
        updateButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fragment's last searched query rather than the editor text; initView reads it
        // back under the same "query" key.
        String query = mSearchFragment.getQueryString();
        if (query == null) {
            query = "";
        }
        outState.putString("query", query);
    }

    @Override
    public void onBackPressed() {

        LogUtils.LOGD(TAG, "onBackPressed（）");
        // Back closes things in order: an open filter view first; then, once a search has run, an
        // open suggestion list by dropping focus; only otherwise does the activity finish with its
        // exit transition.
        if (mFilterDialog != null && mFilterDialog.isShowing()) {
            mFilterDialog.dismiss();
        } else if (!mSearchFragment.isFirstSearch() && mSearchEditor.isPopupShowing()) {
            mSearchEditor.clearFocus();
        } else {
            super.onBackPressed();
            UIUtils.transitionFinish(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed so no options menu opens; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs paged searches and owns their state. requestSearch sends token 0 for a new search and
     * token 1 for the next page, and onReloadStart and onReloadFinshed receive the same token to
     * update pagination and the list footer.
     */
    public static class SearchFragment extends QueryBaseFragment implements View.OnClickListener {

        private View mFootView;
        private ProgressBar mProgressView;
        private View mNextPageButton;

        /**
         * Start index of the page last loaded, read from the cursor's start column.
         */
        private long mCurrentOffset = 0;
        /**
         * Total hit count from the totalCount column of a token 0 result; it stays 0 until such a
         * result arrives, so isLastPage is true before that.
         */
        private long mTotalCount = 0;
        /**
         * Number of rows in the page last loaded, from the row column.
         */
        private int mRow = 0;
        private String mQuery = "";
        /**
         * Filter sent as the third selection argument; set only through changeFilter.
         */
        private String mFilter = "";
        /**
         * Cleared by the first non-empty requestSearch; the activity reads it to decide what
         * cancel and Back do.
         */
        private boolean mFirstSearch = true;
        /**
         * Related terms split from the related column of a token 0 result; null when that column
         * is empty.
         */
        private String[] mRelatedSearch;
        private OnQueryTextChangedListener mOnQueryTextChangedListener;

        /**
         * Source reported with the next search event; callers set it just before requestSearch,
         * and otherwise it keeps its last value.
         */
        private AnalyticsManager.SEARCH_SOURCE mSearchSource = AnalyticsManager.SEARCH_SOURCE.INPUT;

        /**
         * Both maps are handed to UIUtils.getStatus for lookups by path; the favourite map is also
         * given to each row's CursorFavArticleProcessor.
         */
        private HashMap<String, Boolean> mFavouriteMap = new HashMap<String, Boolean>();
        private Map<String, Boolean> mVisitedMap = new HashMap<String, Boolean>();

        /**
         * Six related-term text views, filled by initRelatedView.
         */
        private View[] mRelatedViews = new View[6];

        public interface OnQueryTextChangedListener {
            void OnQueryTextChanged(String query);
        }

        public void setOnSearchListener(OnQueryTextChangedListener listener) {
            mOnQueryTextChangedListener = listener;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((SearchActivity) getActivity()).registerActionBarAutoHide(mContentView);
        }


        /**
         * Acts only once onCreateView has built a footer: it swaps that footer for a freshly
         * inflated one in the current day or night layout with the same click wiring, and hides
         * the related block when there are no related terms.
         */
        public void reset() {


            if (mFootView != null) {
                mContentView.removeFooterView(mFootView);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                boolean nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false);
                if (nightMode)
                    mFootView = inflater.inflate(R.layout.list_view_seach_footer1, null);
                else
                    mFootView = inflater.inflate(R.layout.list_view_seach_footer, null);
                mProgressView = (ProgressBar) mFootView.findViewById(R.id.progressBar);
                mNextPageButton = mFootView.findViewById(R.id.textViewNextPage);
                mFootView.findViewById(R.id.linearLayoutLoadingMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isLastPage()) {
                            requestSearch(mQuery, false);
                        }
                    }
                });
                initRelatedView(mFootView);
                mContentView.addFooterView(mFootView);
                if ((mRelatedSearch == null) || (mRelatedSearch.length == 0) || (mRelatedViews == null)
                        || (mRelatedViews.length < 6)) {
                    LogUtils.LOGD(TAG, "updateRelatedView() Hide related layout.");
                    mFootView.findViewById(R.id.linearLayoutRelated).setVisibility(View.GONE);
                }

                mFootView.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public View onNewView(Cursor cursor, LayoutInflater inflater, ViewGroup parent) {
            View view;

            boolean nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false);
            if (nightMode)
                view = inflater.inflate(R.layout.list_item_search_result1, parent, false);
            else
                view = inflater.inflate(R.layout.list_item_search_result, parent, false);
            view.setTag(cursor.getString(cursor.getColumnIndex("path")));
            return view;
        }

        @Override
        public void onBindView(View view, Context context, Cursor cursor) {
            String temp;
            temp = cursor.getString(cursor.getColumnIndex("title"));
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("summary"));
            temp = temp + "...";
            TextView textViewSummary = (TextView) view.findViewById(R.id.textViewSummary);
            textViewSummary.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("author"));
            TextView textViewAuthor = (TextView) view.findViewById(R.id.textViewAuthor);
            textViewAuthor.setText(temp);

            temp = cursor.getString(cursor.getColumnIndex("tags"));
            TextView textViewTags = (TextView) view.findViewById(R.id.textViewTags);
            textViewTags.setText(temp);

            // the column holds seconds; append "000" to get milliseconds
            temp = cursor.getString(cursor.getColumnIndex("updateTime")) + "000";
            // E.g. an updateTime of "1400000000" becomes "1400000000000", which is parsed as
            // milliseconds and formatted as yyyy-MM-dd in the default time zone.
            Date date = new Date(Long.valueOf(temp).longValue());
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            TextView textViewData = (TextView) view.findViewById(R.id.textViewData);
            textViewData.setText(sf.format(date));

            bindFavouriteAndVisited(view, cursor);

            // The first row gets top padding equal to action_bar_search_height and every other row
            // gets none; all rows share the same left and bottom padding.
            if (cursor.getPosition() == 0) {
                view.setPadding((int) getResources().getDimension(R.dimen.search_result_padding_left),
                        (int) getResources().getDimension(R.dimen.action_bar_search_height), 0,
                        (int) getResources().getDimension(R.dimen.search_header_padding_top));
            } else {
                view.setPadding((int) getResources().getDimension(R.dimen.search_result_padding_left),
                        0, 0, (int) getResources().getDimension(R.dimen.search_header_padding_top));
            }
        }

        private void updateSearchSource(AnalyticsManager.SEARCH_SOURCE source) {
            mSearchSource = source;
            LogUtils.LOGD(TAG, "updateSearchSource() => " + source);
        }

        /**
         * Empties both status maps and rebinds the visible rows, so the favourite and visited
         * marks are looked up again for every row, e.g. after returning from an article.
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
         * The star icon shows the favourite status and the title color shows the visited status,
         * each in a day or night form chosen by push_mode; the unvisited title color has no night
         * form.
         */
        private void bindFavouriteAndVisited(View view, Cursor cursor) {
            String path = cursor.getString(cursor.getColumnIndex("path"));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFav);
            if (getFavStatus(path)) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false))
                    imageView.setImageResource(R.drawable.star1);
                else
                    imageView.setImageResource(R.drawable.ic_star_red);

            } else {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false))
                    imageView.setImageResource(R.drawable.star);
                else
                    imageView.setImageResource(R.drawable.ic_star_grey);
            }

            TextView title = (TextView) view.findViewById(R.id.textViewTitle);
            if (getVisitedStatus(path)) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false))
                    title.setTextColor(getResources().getColor(R.color.search_item_title_visited_night));
                else
                    title.setTextColor(getResources().getColor(R.color.search_item_title_visited));
            } else {
                title.setTextColor(getResources().getColor(R.color.search_item_title_normal));
            }
            // The row position is captured now; the click handler asks getCursor for it only when
            // tapped, moving the adapter's shared cursor to that row.
            final int position = cursor.getPosition();
            imageView.setOnClickListener(new CursorFavArticleProcessor() {
                @Override
                protected Cursor getProcessorCursor() {
                    return getCursor(position);
                }

                @Override
                protected HashMap<String, Boolean> getFavMap() {
                    return mFavouriteMap;
                }

                @Override
                protected boolean getFavStatus() {
                    return SearchFragment.this.getFavStatus(getPath());
                }

                @Override
                protected Activity getActivity() {
                    return SearchFragment.this.getActivity();
                }

                @Override
                protected AnalyticsManager.COLLECT_SOURCE getCollectSource() {
                    return AnalyticsManager.COLLECT_SOURCE.SEARCH;
                }
            });
        }

        /**
         * The two status lookups differ only in the provider URI and the map passed along.
         */
        private boolean getFavStatus(String path) {
            return UIUtils.getStatus(getActivity(), path, MagicProvider.CONTENT_URI_SINGLE_FAV_ARTICLE, mFavouriteMap);
        }

        private boolean getVisitedStatus(String path) {
            return UIUtils.getStatus(getActivity(), path, MagicProvider.CONTENT_URI_SINGLE_VISITED_ARTICLE, mVisitedMap);
        }

        @Override
        public void onReloadStart(int tokenId, Uri uri, Bundle arguments) {
            if (tokenId == 1) {
                mProgressView.setVisibility(View.VISIBLE);
                mNextPageButton.setVisibility(View.GONE);
                mFootView.findViewById(R.id.imageViewNextPage).setVisibility(View.GONE);
                mFootView.setVisibility(View.VISIBLE);
            } else if (tokenId == 0) {
                mFootView.setVisibility(View.GONE);
            }
        }

        /**
         * True when the page last loaded reaches the total; e.g. start 20 with 10 rows and a total
         * of 30 gives 30 >= 30, so no further page is requested.
         */
        private boolean isLastPage() {

            return mCurrentOffset + mRow >= mTotalCount;
        }

        @Override
        public void onReloadFinshed(int tokenId, Cursor cursor) {

            if ((cursor != null) && (cursor.moveToFirst())) {
                String relatedText = "";
                // Only a new search (token 0) supplies the total and the related terms; e.g.
                // related "a;b;c" gives three terms. A next page updates only start and row.
                if (tokenId == 0) {
                    mTotalCount = cursor.getLong(cursor.getColumnIndex("totalCount"));
                    relatedText = cursor.getString(cursor.getColumnIndex("related"));
                    if (TextUtils.isEmpty(relatedText)) {
                        mRelatedSearch = null;
                    } else {
                        mRelatedSearch = relatedText.split(";");
                    }
                }
                mCurrentOffset = cursor.getLong(cursor.getColumnIndex("start"));
                mRow = cursor.getInt(cursor.getColumnIndex("row"));
                LogUtils.LOGD(TAG, "onReloadFinished() tokenId = " + tokenId + " Current/Total : "
                        + mCurrentOffset + "/" + mTotalCount + " Row : " + mRow + " Related search : " + relatedText);
            } else {

                LogUtils.LOGD(TAG, "onReloadFinished() tokenId = " + tokenId + " and cursor is null.");

                // An empty or null result keeps the previous pagination values; only a next-page
                // request also shows the network error toast.
                if (tokenId == 1) {
                    UIUtils.showMessage(getActivity(), R.string.network_error_toast);
                }
            }
            View viewLoadingMore = mFootView.findViewById(R.id.linearLayoutLoadingMore);
            // After a new search that returned at least one row, the footer shows the
            // load-next-page text, the arrow, the divider line and the related terms.
            if ((tokenId == 0) && (mQueryAdapter != null) && (mQueryAdapter.getCount() != 0)) {
                LogUtils.LOGD(TAG, "onReloadFinished() Add and update Footer View.");
                mFootView.setVisibility(View.VISIBLE);
                viewLoadingMore.setVisibility(View.VISIBLE);
                ((TextView) viewLoadingMore.findViewById(R.id.textViewNextPage)).setText(R.string.load_next_page);
                viewLoadingMore.findViewById(R.id.imageViewNextPage).setVisibility(View.VISIBLE);
                mFootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                updateRelatedView();
            }
            // On the last page the arrow is hidden and the text says there is no more data; the
            // footer's click handler also checks isLastPage, so tapping does nothing.
            if (isLastPage()) {
                viewLoadingMore.findViewById(R.id.imageViewNextPage).setVisibility(View.GONE);
                ((TextView) viewLoadingMore.findViewById(R.id.textViewNextPage)).setText(R.string.no_more_data);
                mFootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                viewLoadingMore.findViewById(R.id.imageViewNextPage).setVisibility(View.VISIBLE);
            }
            LogUtils.LOGD(TAG, "onReloadFinshed() hide progress and show next button.");
            // Whatever the outcome, the spinner shown by onReloadStart is replaced by the
            // next-page text.
            mProgressView.setVisibility(View.GONE);
            mNextPageButton.setVisibility(View.VISIBLE);

            // A new search brings the action bar back into view.
            if (tokenId == 0) {
                ((SearchActivity) getActivity()).getSupportActionBar().show();
            }
        }

        /**
         * Shows up to six related terms, one per view in mRelatedViews order; e.g. four terms fill
         * views 0 to 3 and hide 4 and 5, while a seventh term is never shown. With no terms the
         * related block is hidden.
         */
        private void updateRelatedView() {
            LogUtils.LOGD(TAG, "updateRelatedView()");
            if ((mRelatedSearch == null) || (mRelatedSearch.length == 0) || (mRelatedViews == null)
                    || (mRelatedViews.length < 6)) {
                LogUtils.LOGD(TAG, "updateRelatedView() Hide related layout.");
                mFootView.findViewById(R.id.linearLayoutRelated).setVisibility(View.GONE);
                return;
            }
            LogUtils.LOGD(TAG, "updateRelatedView() show related layout. " + mRelatedSearch.length);
            mFootView.findViewById(R.id.linearLayoutRelated).setVisibility(View.VISIBLE);
            int count = Math.min(mRelatedSearch.length, mRelatedViews.length);
            for (int i = 0; i < count; i++) {
                ((TextView) mRelatedViews[i]).setText(mRelatedSearch[i]);
                mRelatedViews[i].setVisibility(View.VISIBLE);
            }
            if (count < 6) {
                for (int i = count; i < 6; i++) {
                    mRelatedViews[i].setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The footer is built after the base view so that mContentView exists; it holds the
            // next-page control, whose click loads the next page of the current query unless the
            // last page has been reached.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            boolean nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("push_mode", false);
            if (nightMode)
                mFootView = inflater.inflate(R.layout.list_view_seach_footer1, null);
            else
                mFootView = inflater.inflate(R.layout.list_view_seach_footer, null);
            mProgressView = (ProgressBar) mFootView.findViewById(R.id.progressBar);
            mNextPageButton = mFootView.findViewById(R.id.textViewNextPage);
            mFootView.findViewById(R.id.linearLayoutLoadingMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isLastPage()) {
                        requestSearch(mQuery, false);
                    }
                }
            });
            initRelatedView(mFootView);
            mContentView.addFooterView(mFootView);
            mFootView.setVisibility(View.VISIBLE);
            return view;
        }

        private void initRelatedView(View view) {
            // Each of the three rows contributes its A and B text views in order: row A fills
            // slots 0 and 1, row B slots 2 and 3, row C slots 4 and 5, and all of them use this
            // fragment's onClick.
            int[] ids = {R.id.layoutRelatedKeysA, R.id.layoutRelatedKeysB, R.id.layoutRelatedKeysC};
            for (int i = 0; i < ids.length; i++) {
                View row = view.findViewById(ids[i]);
                View tv = row.findViewById(R.id.textViewA);
                tv.setOnClickListener(this);
                mRelatedViews[i * 2] = tv;
                tv = row.findViewById(R.id.textViewB);
                tv.setOnClickListener(this);
                mRelatedViews[i * 2 + 1] = tv;
            }
        }

        public void requestSearch(String q, boolean reset) {
            // Blank input, after trimming, only shows the empty-query message and changes no
            // state.
            q = q.trim();
            if (TextUtils.isEmpty(q)) {
                UIUtils.showMessage(getActivity(), R.string.empty_query);
                return;
            } else {
                mFirstSearch = false;
                // The listener hears only queries that differ from the current one.
                if ((mOnQueryTextChangedListener != null) && (!q.equals(mQuery)))
                    mOnQueryTextChangedListener.OnQueryTextChanged(q);
            }

            int token = 0;
            // A reset search stores the query, restarts at offset 0 and aborts any query in
            // flight; a next-page search keeps the offsets and sends token 1.
            if (reset) {
                mQuery = q;
                mCurrentOffset = 0;
                mRow = 0;
                abort();
            } else {
                token = 1;
            }

            Bundle arguments = new Bundle();
            arguments.putInt("_token", token);
            arguments.putParcelable("_uri", MagicProvider.CONTENT_URI_SEARCH);
            arguments.putString("_selection", q);
            // Arguments are the start index (offset plus rows of the last page), the page size,
            // the filter and two nulls; a reset starts at 0, and after a page at start 10 with 10
            // rows the next one starts at 20.
            String[] selectionArgs = new String[]{
                    String.valueOf(mCurrentOffset + mRow),
                    String.valueOf(MagicConfig.SEARCH_RESULT_COUNT_PER_PAGE),
                    mFilter,
                    null,
                    null};
            arguments.putStringArray("_selectionArgs", selectionArgs);
            reloadFromArguments(MagicProvider.CONTENT_URI_SEARCH, arguments);
            // The query is saved through the activity's editor only while the fragment is
            // attached.
            if (getActivity() != null) {
                ((SearchActivity) getActivity()).getSearchEditor().saveQuery(q);
            }
            // Page number for analytics is the start index divided by the page size, plus one;
            // with 10 per page, a start of 20 gives page 3.
            int page = (int) (mCurrentOffset + mRow) / MagicConfig.SEARCH_RESULT_COUNT_PER_PAGE + 1;
            AnalyticsManager.sendSearchEvent(getActivity(), mSearchSource, page);
            LogUtils.LOGD(TAG, "send search event => source:" + mSearchSource + " page:" + page);
        }

        @Override
        public void onQueryItemClick(AdapterView<?> adapterView, View view, int position) {

            if (view != null && view.getTag() != null) {
                String url = view.getTag().toString();
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("path", url);
                intent.putExtra("calling_activity", SearchActivity.class);
                startActivity(intent);
                UIUtils.transitionEnter(getActivity());
                AnalyticsManager.sendArticleEvent(getActivity(), AnalyticsManager.ARTICLE_SOURCE.SEARCH);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textViewA:
                case R.id.textViewB:
                    String query = ((TextView) view).getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        if (getActivity() != null) {
                            ((SearchActivity) getActivity()).getSearchEditor().setText(query);
                        }
                        updateSearchSource(AnalyticsManager.SEARCH_SOURCE.RELATED);
                        requestSearch(query, true);
                    }
                    break;
            }
        }

        @Override
        protected void updateErrorMessage(int errorType) {
            super.updateErrorMessage(errorType);
            View suggestionView = mEmptyView.findViewById(R.id.hot_words_suggestion);
            FlowLayout flowLayout = (FlowLayout) mEmptyView.findViewById(R.id.flowLayout);
            if (errorType == 0) {
                ((TextView) mEmptyView.findViewById(R.id.empty_view_text)).setText(R.string.no_data_in_search);
                if (flowLayout.getChildCount() == 0) updateHotSeachWords(flowLayout);
                flowLayout.setVisibility(View.VISIBLE);
                suggestionView.setVisibility(View.VISIBLE);
            } else {
                suggestionView.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
            }
        }

        private void updateHotSeachWords(FlowLayout flowLayout) {
            // Words come from the hot_search entry of main_page_config, or from the bundled
            // default list when that entry is missing or empty.
            List<String> words = ConfigureManager.getInstance(getActivity()).
                    getStringArray("main_page_config", "hot_search");
            if ((words == null) || (words.size() == 0)) {
                String[] defaults = getResources().getStringArray(R.array.default_hot_search_keys);
                words = Arrays.asList(defaults);
            }
            flowLayout.removeAllViews();
            // Each chip gets 10 dp horizontal and 8 dp vertical padding, converted to pixels.
            int pl = (int) UIUtils.dp2px(getActivity(), 10.0F);
            int pt = (int) UIUtils.dp2px(getActivity(), 8.0F);
            int count = 1;
            for (String word : words) {
                TextView tv = new TextView(getActivity());
                tv.setText(word);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hot_words_font_size));
                tv.setTextColor(getResources().getColor(R.color.suggestion_font));
                tv.setBackgroundResource(R.drawable.search_suggestion_selector);
                tv.setMaxLines(1);
                tv.setClickable(true);
                tv.setPadding(pl, pt, pl, pt);
                tv.setTag(word);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tapped chip fills the editor and runs a reset search with source HOT.
                        String query = (String) view.getTag();
                        ((SearchActivity) getActivity()).getSearchEditor().setText(query);
                        mSearchSource = AnalyticsManager.SEARCH_SOURCE.HOT;
                        requestSearch(query, true);
                    }
                });
                flowLayout.addView(tv);
                // The limit is checked after adding, so at most HOT_SEARCH_COUNT chips appear (and
                // at least one whenever any word exists); e.g. a limit of 8 with 12 words adds 8.
                if (count >= MagicConfig.HOT_SEARCH_COUNT) break;
                count++;
            }
        }

        /**
         * Returns the adapter's cursor moved to the given position, or null when there is no
         * adapter, no cursor, or the move fails.
         */
        private Cursor getCursor(int positon) {
            return ((mQueryAdapter != null) && (mQueryAdapter.getCursor() != null)
                    && (mQueryAdapter.getCursor().moveToPosition(positon))) ?
                    mQueryAdapter.getCursor() : null;
        }

        /**
         * The query stored by the last reset search; empty before the first one.
         */
        public String getQueryString() {
            return mQuery;
        }

        /**
         * A new filter is stored and the current query is searched again from the first page,
         * while an unchanged filter does nothing; before any search the empty query only produces
         * the empty-query message.
         */
        public void changeFilter(String filter) {

            LogUtils.LOGD(TAG, "changeFilter() => " + filter);
            if (mFilter.equals(filter)) {
                LogUtils.LOGD(TAG, "changeFilter() filter not changed.");
            } else {
                mFilter = filter;
                requestSearch(mQuery, true);
            }
        }

        public boolean isFirstSearch() {
            return mFirstSearch;
        }
    }


}
