/*
 * Drives SearchActivity under Robolectric against the stub back end that setUp starts. It covers
 * paged results, the grade filter, related terms, hot words on an empty result, the retry view,
 * typed suggestions with recent searches, and refocusing after a return. Each screen test builds
 * the activity through start and reads state through the fragment's query adapter and list view,
 * using rows for the count and row for one row's texts. Results arrive asynchronously, so checks
 * poll a condition with TestSupport.waitFor instead of asserting at once. Each test that starts
 * the activity ends by pausing, stopping and destroying its controller.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.trd.MagicAutoCompleteTextView;
import com.selnonex.magic.ui.ContentActivity;
import com.selnonex.magic.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by start; null until then, so helpers that read the activity must only run after start.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, because withoutTheBackEndTheErrorViewRetries stops the back end
        // and the other tests need it running.
        BackendServer.ensureStarted();
    }

    private void start(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // A null query leaves the extra out, so the screen opens with an empty box and runs no
        // search; setup takes the activity through create, start and resume before returning.
        if (query != null) intent.putExtra("query", query);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        activity = controller.get();
    }

    private SearchActivity.SearchFragment fragment() {
        // The fragment is looked up on every call rather than kept, so helpers always see the one
        // currently in the container.
        return (SearchActivity.SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private int rows() {
        // The adapter is null until the first results are set, which counts as zero rows, so
        // waitFor conditions can poll from the moment the screen opens.
        return fragment().mQueryAdapter == null ? 0 : fragment().mQueryAdapter.getCount();
    }

    private List<String> row(int i) {
        // A fresh row view is built from the adapter instead of reading an on-screen child, so
        // rows scrolled out of view, such as row 17, can still be read.
        ListView list = fragment().mContentView;
        return TestSupport.texts(list.getAdapter().getView(i, null, list));
    }

    private MagicAutoCompleteTextView editor() {
        // The search box lives in the action bar's custom view, not in the activity's own layout.
        return (MagicAutoCompleteTextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.editTextSearch);
    }

    private void waitForTitle(final String title) {
        // The first text of row 0 is the title, so a match signals that a new query's results have
        // replaced the old list.
        TestSupport.waitFor(title, () -> rows() > 0 && row(0).get(0).equals(title));
    }

    @Test
    public void queryShowsPagesRelatedTermsFilterAndOpensArticles() {
        start("春天");
        // The first load brings 15 rows and the next page 3 more, 18 in all, the same total that
        // ServicesTest reads for this query.
        TestSupport.waitFor("first page", () -> rows() == 15);
        // The expected date is formatted from the same millisecond value with yyyy-MM-dd in the
        // JVM's default zone, so the expectation follows the zone the test runs in.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1429401600000L));
        assertEquals(Arrays.asList("春天的田野", "春天的田野一片金黄，那是油菜花开了。蜜蜂在花丛中忙着采蜜。...", "朱丹", "小学作文 写景 420字", date), row(0));
        ListView list = fragment().mContentView;
        TextView next = (TextView) list.findViewById(R.id.textViewNextPage);
        assertEquals("加载更多", next.getText().toString());
        // Clicking the load-more footer fetches the next page; afterwards the footer text switches
        // to its no-more message.
        list.findViewById(R.id.linearLayoutLoadingMore).performClick();
        TestSupport.waitFor("second page", () -> rows() == 18);
        assertEquals("母爱无声", row(17).get(0));
        assertEquals("没有更多了", next.getText().toString());
        // A click after the last page must start no load, so the progress bar stays gone.
        list.findViewById(R.id.linearLayoutLoadingMore).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());

        // Opens the grade popup from the action bar, picks grid position 5 and confirms with OK;
        // the filtered query then yields 3 rows.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.layoutGrade).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = (GridView) popup.findViewById(R.id.gridView);
        grid.getAdapter().getView(5, null, grid).performClick();
        popup.findViewById(R.id.buttonOk).performClick();
        waitForTitle("校园的春天");
        assertEquals(3, rows());

        // The related-terms row is visible once filtered results are shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutRelated).getVisibility());
        TextView related = (TextView) list.findViewById(R.id.layoutRelatedKeysA).findViewById(R.id.textViewA);
        assertEquals("春游", related.getText().toString());
        // Tapping a related term copies it into the search box and runs it as a new query.
        related.performClick();
        assertEquals("春游", editor().getText().toString());
        waitForTitle("春游记");

        // Clicking row 0 starts ContentActivity with that row's path; getNextStartedActivity reads
        // the intent Robolectric recorded instead of a real launch.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art/104", article.getStringExtra("path"));
        controller.pause().stop().destroy();
    }

    @Test
    public void noResultsShowHotWordsAndAnEmptyQueryOnlyItsMessage() {
        start(null);
        // A query of only spaces is rejected with a toast, neither the empty view nor the loading
        // view appears, and isFirstSearch stays true.
        editor().setText("  ");
        editor().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(fragment().isFirstSearch());

        // A query with no matches shows the empty view with its message and four hot words.
        editor().setText("火星");
        editor().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = activity.findViewById(R.id.empty_view);
        TestSupport.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关作文，试试这些热词", ((TextView) empty.findViewById(R.id.empty_view_text)).getText().toString());
        View hot = empty.findViewById(R.id.flowLayout);
        assertEquals(Arrays.asList("我的妈妈", "春天", "读后感", "梦想"), TestSupport.texts(hot));
        ((ViewGroup) hot).getChildAt(0).performClick();
        assertEquals("我的妈妈", editor().getText().toString());
        waitForTitle("我的妈妈");
        controller.pause().stop().destroy();
    }

    @Test
    public void aFilterPartWithoutAValueIsNoConstraint() {
        // Queries the content provider directly, with no activity: the selection is the query and
        // the arguments are 0, 15, a filter string and two nulls. The empty category1 part must
        // not constrain, so only the grade narrows the results, to 3.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MagicProvider.CONTENT_URI_SEARCH,
                null, "春天", new String[]{"0", "15", "&category1=&grade=三年级", null, null}, null);
        assertEquals(3, cursor.getCount());
        cursor.close();
    }

    @Test
    public void withoutTheBackEndTheErrorViewRetries() {
        // Stopped before start so that the first load fails and the error view appears.
        BackendServer.stop();
        start("春天");
        View empty = activity.findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("网络不给力，点击重试", ((TextView) empty.findViewById(R.id.empty_view_text)).getText().toString());
        // The error view hides the hot-word layout that the no-results view shows.
        assertEquals(View.GONE, empty.findViewById(R.id.flowLayout).getVisibility());
        // Once the back end runs again, tapping the error view repeats the query and loads the
        // first 15 rows.
        BackendServer.ensureStarted();
        empty.performClick();
        TestSupport.waitFor("results", () -> rows() == 15);
        controller.pause().stop().destroy();
    }

    @Test
    public void typingShowsSuggestionsAndAnEmptyBoxRecentSearches() {
        start(null);
        // With no query the box takes focus on open.
        assertTrue(editor().hasFocus());
        editor().setText("春");
        ListAdapter suggestions = editor().getAdapter();
        // Suggestions are fetched asynchronously, so the count is polled; the query yields 10
        // suggestions.
        TestSupport.waitFor("suggestions", () -> suggestions.getCount() > 0);
        assertEquals("春天", suggestions.getItem(0));
        assertEquals(10, suggestions.getCount());
        // On a phone the empty box is filtered on a worker thread and its list is shown later
        ReflectionHelpers.callInstanceMethod(((Filterable) suggestions).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, ""));
        // performFiltering only computes results and publishResults is not called here, so the
        // adapter keeps the 10 typed suggestions, as asserted.
        assertEquals(Arrays.asList(10, "春天"), Arrays.asList(suggestions.getCount(), suggestions.getItem(0)));
        AdapterView.OnItemClickListener tap = editor().getOnItemClickListener();
        // Position 1 is the second suggestion; its results start with the same title the related
        // term gave in the first test.
        tap.onItemClick(null, null, 1, 1);
        waitForTitle("春游记");

        // Clearing and refocusing the box is repeated on each poll, so every check sees a fresh
        // empty-box list, until it holds the 3 recent searches.
        TestSupport.waitFor("recent searches", () -> {
            editor().setText("");
            editor().requestFocus();
            return suggestions.getCount() == 3;
        });
        assertEquals("春游", suggestions.getItem(1));
        // Position 2, the last of the three entries, opens a confirm dialog; its positive button
        // empties the list and leaves getRecentSuggestions null.
        tap.onItemClick(null, null, 2, 2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("cleared", () -> suggestions.getCount() == 0);
        assertNull(editor().getRecentSuggestions());
        controller.pause().stop().destroy();
    }

    @Test
    public void afterReturningATapOnTheSearchBoxLetsANewQueryBeTyped() {
        start("春天");
        TestSupport.waitFor("results", () -> rows() == 15);
        // Pausing and stopping, then restarting, mimics leaving and coming back, after which the
        // box no longer has focus.
        controller.pause().stop();
        controller.restart().start().resume();
        MagicAutoCompleteTextView box = editor();
        assertFalse(box.hasFocus());
        long t = SystemClock.uptimeMillis();
        // A real down and up pair at point 10,10, 50 ms apart, checks that touch handling itself
        // regains focus, shows the cursor and reveals the cancel text.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(box.hasFocus());
        assertTrue(box.isCursorVisible());
        assertEquals(View.VISIBLE, activity.getSupportActionBar().getCustomView().findViewById(R.id.textViewCancel).getVisibility());
        box.setText("母爱");
        assertEquals("母爱", box.getText().toString());
        // The IME search action runs the newly typed query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitle("母爱无声");
        controller.pause().stop().destroy();
    }
}
