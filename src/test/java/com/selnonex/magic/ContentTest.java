/*
 * Robolectric tests of ContentActivity as the article reader, which loads an article by path from
 * the stub server. The tests cover opening it from a browse row, starring, sharing, following a
 * related article, going back or swiping away, resizing the text and switching day and night mode.
 * They also cover the error view when an article can't be loaded. Articles read once are kept in
 * the provider's content table; the last tests rely on this to read one offline or to plant an
 * entry that cannot be read.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.ui.BrowseActivity;
import com.selnonex.magic.ui.ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Full text of art/101 as the reader shows it; the shared text also starts with it.
     */
    private static final String TEXT_101 = "春天来了，柳树发芽了，小草从地里探出头来。我和妈妈去公园看花，到处都是春天的颜色。";

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        // Clearing here as well as after each test means the first test also starts with empty
        // tables.
        clear();
    }

    /** The database helper outlives a test, so read and starred articles are removed. */
    @After
    public void clear() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(MagicProvider.CONTENT_URI_CONTENT, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, null, null);
    }

    /** Opened as a category list row tap opens it. */
    private static ActivityController<ContentActivity> open(String path) {
        // calling_activity carries the class Back returns to; path selects the article.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("calling_activity", BrowseActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup();
    }

    /** Waits for the title and returns the text shown. */
    private static String shown(ContentActivity activity, String title) {
        // The content is read only once the expected title shows, which marks the article as
        // loaded.
        TestSupport.waitFor(title, () -> title.equals(text(activity, R.id.textViewTitle)));
        return text(activity, R.id.textViewContent);
    }

    private static String text(ContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean favourite(String path) {
        // The path is passed as the only selection argument; any row returned means the article is
        // starred.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MagicProvider.CONTENT_URI_SINGLE_FAV_ARTICLE, null, null, new String[]{path}, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    private static View menu(ContentActivity activity, int id) {
        // Tapping the text opens the reader's menu popup again on every call; the wanted control
        // is looked up inside it.
        activity.findViewById(R.id.textViewContent).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void rowTapShowsTheArticleKeepsItAndTheRowTurnsVisited() {
        ActivityController<BrowseActivity> list = BrowseTest.open(false);
        BrowseTest.titles(list.get(), 15);
        ListView rows = BrowseTest.list(list.get());
        // Clicking the first row starts ContentActivity; the list is stopped as it would be behind
        // the reader.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        assertEquals("我学会了骑自行车。开始总是摔倒，后来终于能一个人骑到小区门口。", shown(c.get(), "我学会了骑车"));
        assertEquals("秦川", text(c.get(), R.id.textViewAuthor));
        ListView related = (ListView) c.get().findViewById(R.id.relatedArticleList);
        // Three related articles, each giving a title, an author and a summary line.
        assertEquals("[放风筝, 韩梅, 小学作文 记事 250字, 一次难忘的比赛, 钱多多, 小学作文 记事 620字, 第一次做饭, 周航, 小学作文 记事 380字]",
                TestSupport.texts(related).toString());
        c.pause().stop().destroy();
        // Back in the list, row 0 is drawn in the visited colour because the article has been
        // read.
        list.restart().resume();
        TextView title = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textViewTitle);
        assertEquals(list.get().getResources().getColor(R.color.search_item_title_visited), title.getCurrentTextColor());
        list.pause().stop().destroy();
        // With the server stopped the same article still opens, so it was kept locally on the
        // first read.
        BackendServer.stop();
        c = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        shown(c.get(), "我学会了骑车");
        c.pause().stop().destroy();
    }

    @Test
    public void starShareRelatedBackAndSwipe() {
        ActivityController<ContentActivity> c = open("art/101");
        ContentActivity activity = c.get();
        assertEquals(TEXT_101, shown(activity, "春天来了"));
        // The star toggles: the first tap adds art/101 to favourites and the second removes it.
        activity.findViewById(R.id.imageViewFav).performClick();
        assertTrue(favourite("art/101"));
        activity.findViewById(R.id.imageViewFav).performClick();
        assertFalse(favourite("art/101"));
        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the actual send intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(TEXT_101));
        ListView related = (ListView) activity.findViewById(R.id.relatedArticleList);
        // The first related row opens the reader for art/117 and passes calling_activity on
        // unchanged.
        related.performItemClick(related.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("art/117", next.getStringExtra("path"));
        assertEquals(BrowseActivity.class, next.getSerializableExtra("calling_activity"));
        activity.findViewById(R.id.imageViewBack).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back an existing list instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        long now = SystemClock.uptimeMillis();
        // A swipe 200 px to the right with 40 px of vertical drift finishes the reader.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 540, 0));
        assertTrue(activity.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void menuSizesTheTextAndSwitchesDayAndNight() {
        ActivityController<ContentActivity> c = open("art/101");
        ContentActivity activity = c.get();
        shown(activity, "春天来了");
        TextView content = (TextView) activity.findViewById(R.id.textViewContent);
        float size = content.getTextSize();
        // Each plus or minus changes the size by 5, so one plus then two minus ends 5 below the
        // start.
        menu(activity, R.id.plus).performClick();
        assertEquals(size + 5, content.getTextSize(), 0.1);
        menu(activity, R.id.minus).performClick();
        menu(activity, R.id.minus).performClick();
        assertEquals(size - 5, content.getTextSize(), 0.1);
        // Day mode sets push_mode to true and the article shows again; the menu then hides the day
        // choice.
        menu(activity, R.id.day).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("push_mode", false));
        assertEquals(TEXT_101, shown(activity, "春天来了"));
        assertEquals(View.GONE, menu(activity, R.id.day).getVisibility());
        menu(activity, R.id.night).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("push_mode", true));
        shown(activity, "春天来了");
        c.pause().stop().destroy();
    }

    @Test
    public void missingArticleOrNoBackEndShowsTheErrorViewAndTapRetries() {
        // A path the server doesn't have shows the error view and hides mainContent.
        ActivityController<ContentActivity> c = open("art/999");
        View empty = c.get().findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, c.get().findViewById(R.id.mainContent).getVisibility());
        c.pause().stop().destroy();
        // With the server down and nothing kept, art/101 fails too; tapping the error view retries
        // once the server is back.
        BackendServer.stop();
        c = open("art/101");
        View error = c.get().findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> error.getVisibility() == View.VISIBLE);
        BackendServer.ensureStarted();
        error.performClick();
        assertEquals(TEXT_101, shown(c.get(), "春天来了"));
        c.pause().stop().destroy();
    }

    @Test
    public void aKeptArticleThatCannotBeReadShowsTheErrorView() {
        ContentValues values = new ContentValues();
        values.put("path", "art/101");
        // The kept content is the text "null", which the reader can't use, so the error view shows
        // even though the server is running.
        values.put("content", "null");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MagicProvider.CONTENT_URI_CONTENT, values);
        ActivityController<ContentActivity> c = open("art/101");
        View error = c.get().findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> error.getVisibility() == View.VISIBLE);
        c.pause().stop().destroy();
    }
}
