/*
 * Robolectric tests of BrowseActivity as a paged article list for a category or for the starred
 * articles. Each test builds the activity from an intent with _title, _selection and _uri extras
 * and waits until the list shows a given number of rows. It then scrolls, filters or taps, and
 * reads titles from fresh adapter views. Filters are chosen in a popup opened from a tab in the
 * action bar's custom view. ContentTest reuses open, list and titles to reach the reader from a
 * list row.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.ui.BrowseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        // Some tests stop the stub server, so it is started before each one.
        BackendServer.ensureStarted();
    }

    /** The database helper outlives a test, so starred articles are removed. */
    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, null, null);
    }

    /** Started as MainActivity's first tile and star build their intents. */
    static ActivityController<BrowseActivity> open(boolean favourites) {
        // The category list uses its name as both title and selection; favourites use the title
        // resource and an empty selection.
        String title = favourites ? RuntimeEnvironment.getApplication().getString(R.string.favourite_title) : "小学作文";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("_title", title)
                .putExtra("_selection", favourites ? "" : title)
                .putExtra("_uri", favourites ? MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES : MagicProvider.CONTENT_URI_CATEGORY_ARTICLES);
        return Robolectric.buildActivity(BrowseActivity.class, intent).setup();
    }

    static ListView list(BrowseActivity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    /** The row titles as the list binds them, once the list shows n rows. */
    static List<String> titles(BrowseActivity activity, int n) {
        ListView list = list(activity);
        // Footer views are not data rows and are left out of the count. The list must also be
        // visible, since the empty or error view may be showing in its place.
        TestSupport.waitFor(n + " rows", () -> list.getVisibility() == View.VISIBLE && list.getCount() - list.getFooterViewsCount() == n);
        List<String> out = new ArrayList<>();
        // Rows are inflated from the adapter with a null convertView, so titles come from the
        // adapter's data and not from whatever is on screen.
        for (int i = 0; i < n; i++) out.add(text(list.getAdapter().getView(i, null, list), R.id.textViewTitle));
        return out;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(BrowseActivity activity) {
        // Selecting the last position is what makes these tests load the next page.
        list(activity).setSelection(list(activity).getCount() - 1);
    }

    /** Opens a filter tab, taps its cells and OK. */
    private static void filter(BrowseActivity activity, int tab, int... cells) {
        // Clicking the tab opens a popup, which Robolectric records as the latest popup window.
        activity.getSupportActionBar().getCustomView().findViewById(tab).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = (GridView) popup.findViewById(R.id.gridView);
        // Cells are clicked on views taken straight from the adapter, not on the grid's laid-out
        // children.
        for (int cell : cells) grid.getAdapter().getView(cell, null, grid).performClick();
        popup.findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void tileListPagesOnScrollAndAFilterStartsAtItsFirstRow() {
        ActivityController<BrowseActivity> c = open(false);
        BrowseActivity activity = c.get();
        assertEquals("小学作文", text(activity.getSupportActionBar().getCustomView(), R.id.textViewTitle));
        assertEquals("我学会了骑车", titles(activity, 15).get(0));
        // The first page holds 15 rows; scrolling to the end adds 3 more, 18 in all, and the last
        // of them is checked.
        scrollToEnd(activity);
        assertEquals("春天来了", titles(activity, 18).get(17));
        // Choosing cell 3 of the type tab replaces the 18 loaded rows with the filter's 6 matches,
        // starting from its first row.
        filter(activity, R.id.layoutType, 3);
        assertEquals(Arrays.asList("春天的田野", "校园的春天", "美丽的春天", "春雨", "春天的公园", "春天来了"), titles(activity, 6));
        c.pause().stop().destroy();
    }

    @Test
    public void aBlankCellOfTheWordCountFilterIsNoChoice() {
        ActivityController<BrowseActivity> c = open(false);
        titles(c.get(), 15);
        // Cell 10 of the word-count grid is blank, so choosing it leaves the tab label at its
        // default and the list at 15 unfiltered rows.
        filter(c.get(), R.id.layoutNumber, 10);
        assertEquals("字数", text(c.get().getSupportActionBar().getCustomView(), R.id.textViewNumber));
        assertEquals(15, titles(c.get(), 15).size());
        c.pause().stop().destroy();
    }

    @Test
    public void titleUriIsAnsweredAsTitles() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider reports a directory MIME type for TITLE_URI, and its cursor has exactly
        // these four columns in this order.
        assertEquals("vnd.android.cursor.dir/title", resolver.getType(MagicProvider.TITLE_URI));
        Cursor cursor = resolver.query(MagicProvider.TITLE_URI, null, null, null, null);
        assertEquals(Arrays.asList("id", "title", "_id", "_title"), Arrays.asList(cursor.getColumnNames()));
        cursor.close();
    }

    @Test
    public void nextPageKeepsTheFilterAndAllClearsIt() {
        ActivityController<BrowseActivity> c = open(false);
        BrowseActivity activity = c.get();
        titles(activity, 15);
        // Grades in cells 2 to 6 are chosen together; the next page after scrolling (17 rows) must
        // still leave out a title this filter excludes.
        filter(activity, R.id.layoutGrade, 2, 3, 4, 5, 6);
        titles(activity, 15);
        scrollToEnd(activity);
        assertFalse(titles(activity, 17).contains("美丽的春天"));
        // Cell 0 clears the grade filter, so the excluded title is back within the first 15 rows.
        filter(activity, R.id.layoutGrade, 0);
        assertTrue(titles(activity, 15).contains("美丽的春天"));
        c.pause().stop().destroy();
    }

    @Test
    public void noBackEndShowsTheNetworkErrorAndTapRetries() {
        // The server is stopped before the activity loads, so the first request fails and the
        // empty view shows the network-error text.
        BackendServer.stop();
        ActivityController<BrowseActivity> c = open(false);
        View empty = c.get().findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(c.get().getString(R.string.network_error), text(empty, R.id.empty_view_text));
        BackendServer.ensureStarted();
        // Tapping the error view retries, now against a running server.
        empty.performClick();
        titles(c.get(), 15);
        c.pause().stop().destroy();
    }

    @Test
    public void starOnARowAddsAFavouriteAndTheFavouriteStarRemovesIt() {
        ActivityController<BrowseActivity> c = open(false);
        titles(c.get(), 15);
        // getChildAt(0) is the first on-screen row; its star stores that article as a favourite.
        list(c.get()).getChildAt(0).findViewById(R.id.imageViewFav).performClick();
        // The category list is only stopped here and destroyed at the end of the test.
        c.pause().stop();
        ActivityController<BrowseActivity> fav = open(true);
        assertEquals(Arrays.asList("我学会了骑车"), titles(fav.get(), 1));
        // Tapping the star inside the favourites list removes the article, so a newly opened
        // favourites list shows the no-favourites text.
        list(fav.get()).getChildAt(0).findViewById(R.id.imageViewFav).performClick();
        fav.pause().stop().destroy();
        fav = open(true);
        View empty = fav.get().findViewById(R.id.empty_view);
        TestSupport.waitFor("empty favourites", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(fav.get().getString(R.string.no_article_in_fav), text(empty, R.id.empty_view_text));
        fav.pause().stop().destroy();
        c.destroy();
    }

    @Test
    public void favouritesPageOnScroll() {
        // Sixteen favourites are one more than a page of 15, so scrolling must load a second page
        // holding a single row.
        for (int i = 0; i < 16; i++) {
            ContentValues values = new ContentValues();
            values.put("title", "t" + i);
            values.put("path", "p" + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, values);
        }
        ActivityController<BrowseActivity> c = open(true);
        // Newest first: t15, inserted last, heads the list, and t0 ends it after the second page.
        assertEquals("t15", titles(c.get(), 15).get(0));
        scrollToEnd(c.get());
        assertEquals("t0", titles(c.get(), 16).get(15));
        c.pause().stop().destroy();
    }
}
