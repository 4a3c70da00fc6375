/*
 * Robolectric tests of the user's own compositions and of sending a new one. MyCompositionActivity
 * holds three fragments (published, being checked, rejected), each with a RefreshListView under
 * R.id.listview. The tests count its rows without header views, page it by scrolling, refresh it
 * with a synthetic pull-down drag and read rows back through TestSupport.texts. Offline runs stop
 * the stub server to show that lists already shown come back from the cache. ContributeActivity
 * tests pick a category and an activity from popup lists and check how incomplete input is
 * refused. Each test first logs in a test account through AccountTest.login.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnonex.magic.trd.RefreshListView;
import com.selnonex.magic.ui.ContributeActivity;
import com.selnonex.magic.ui.LoginSuccessActivity;
import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.ui.MyCompositionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CompositionTest {

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
    }

    @Test
    public void myCompositionsListPagesRefreshesAndSwitchesTabs() {
        // Only the stored login is needed, so the login screen is torn down straight away.
        AccountTest.login(new Intent(), "xiaoming", "123456").pause().stop().destroy();
        ActivityController<MyCompositionActivity> c = Robolectric.buildActivity(MyCompositionActivity.class).setup();
        RefreshListView publish = list(c, R.id.main_publish_fragment);
        TestSupport.waitFor("published", () -> rows(publish) == 10);
        // A row reads title, category, activity and the day, here on the first published work.
        assertEquals(Arrays.asList("第一次登山", "童话", "我的梦想", day(1431475200)), row(publish, 0));
        // Selecting past the first page, idling so the selection is laid out, then reporting an
        // idle scroll state stands in for a real fling and asks for the next page.
        publish.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        publish.onScrollStateChanged(publish, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds 2 rows, 12 in all.
        TestSupport.waitFor("next page", () -> rows(publish) == 12);
        BackendServer.stop();
        // A new activity with the server stopped still shows 10 rows from the cache, the first
        // page rather than the 12 shown before.
        ActivityController<MyCompositionActivity> offline = Robolectric.buildActivity(MyCompositionActivity.class).setup();
        TestSupport.waitFor("cached first page", () -> rows(list(offline, R.id.main_publish_fragment)) == 10);
        offline.pause().stop().destroy();
        BackendServer.ensureStarted();
        // Pulling down with the server back replaces the 12 rows with a fresh first page of 10.
        pullDown(publish);
        TestSupport.waitFor("refreshed first page", () -> rows(publish) == 10);
        assertEquals("第一次登山", row(publish, 0).get(0));
        BackendServer.stop();
        // With the server stopped and the cache files deleted the refresh has nothing to fall back
        // on, yet it must still end.
        for (File f : c.get().getCacheDir().listFiles()) f.delete();
        pullDown(publish);
        // Adapter position 0 is the header here; its first text returning to the idle pull-down
        // prompt marks the end of the refresh.
        TestSupport.waitFor("failed refresh ends", () -> "下拉刷新".equals(TestSupport.texts(publish.getAdapter().getView(0, null, publish)).get(0)));
        BackendServer.ensureStarted();

        // ll_check shows the being-checked fragment; isShown keeps the wait from passing on a list
        // that is still hidden.
        c.get().findViewById(R.id.ll_check).performClick();
        RefreshListView check = list(c, R.id.main_check_fragment);
        TestSupport.waitFor("being checked", () -> check.isShown() && rows(check) == 2);
        assertEquals(Arrays.asList("我的梦想", "散文", "我的梦想", day(1431648000)), row(check, 0));
        c.get().findViewById(R.id.ll_rejection).performClick();
        RefreshListView rejected = list(c, R.id.main_rejection_fragment);
        TestSupport.waitFor("rejected", () -> rejected.isShown() && rows(rejected) == 2);
        assertEquals(Arrays.asList("随便写写", "说明文", "校园故事", day(1431820800)), row(rejected, 0));
        c.pause().stop().destroy();
    }

    @Test
    public void emptyStatesShowNoArtAndShownListsComeFromTheCacheOffline() {
        // This account has one published work and none being checked or rejected, so two fragments
        // show the empty text and the cache later serves the single published row.
        AccountTest.login(new Intent(), "wangfang", "wf8888").pause().stop().destroy();
        ActivityController<MyCompositionActivity> c = Robolectric.buildActivity(MyCompositionActivity.class).setup();
        // emptyText gives null while the empty view is hidden, so the condition stays false until
        // the empty text shows.
        TestSupport.waitFor("empty rejected", () -> "还没有作文哦".equals(emptyText(c, R.id.main_rejection_fragment)));
        assertEquals("还没有作文哦", emptyText(c, R.id.main_check_fragment));
        TestSupport.waitFor("published", () -> rows(list(c, R.id.main_publish_fragment)) == 1);
        c.pause().stop().destroy();
        BackendServer.stop();
        ActivityController<MyCompositionActivity> offline = Robolectric.buildActivity(MyCompositionActivity.class).setup();
        TestSupport.waitFor("cached", () -> rows(list(offline, R.id.main_publish_fragment)) == 1);
        assertEquals("高一的第一天", row(list(offline, R.id.main_publish_fragment), 0).get(0));
        offline.pause().stop().destroy();
    }

    @Test
    public void contributionIsSentAndThenBeingChecked() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AccountTest.login(new Intent(), "lihua", "lihua2014").pause().stop().destroy();
        ActivityController<ContributeActivity> c = Robolectric.buildActivity(ContributeActivity.class,
                AccountTest.opens(ContributeActivity.class, AccountTest.tap(main.get(), R.id.three))).setup();
        ContributeActivity a = c.get();
        // A click listener on the category picker is taken as the sign that the pickers are ready.
        TestSupport.waitFor("pickers", () -> a.findViewById(R.id.textCategory).hasOnClickListeners());
        // Category 1 and activity 2 are chosen here, and the same two show up in the being-checked
        // row below.
        assertEquals(Arrays.asList("记叙文", "议论文", "说明文", "散文", "诗歌", "童话"), pick(a, R.id.textCategory, 1));
        assertEquals(Arrays.asList("春日征文", "感恩母亲", "校园故事", "我的梦想"), pick(a, R.id.textActivity, 2));
        ((EditText) a.findViewById(R.id.edt_title)).setText("新的一天");
        ((EditText) a.findViewById(R.id.edt_content)).setText(String.join("", Collections.nCopies(50, "好")));
        a.findViewById(R.id.textnext).performClick();
        // Sending finishes the screen, shows the success toast and starts LoginSuccessActivity.
        TestSupport.waitFor("sent", a::isFinishing);
        assertEquals("投稿成功~感谢亲~", ShadowToast.getTextOfLatestToast());
        AccountTest.opens(LoginSuccessActivity.class, AccountTest.next(a));

        ActivityController<MyCompositionActivity> mine = Robolectric.buildActivity(MyCompositionActivity.class).setup();
        mine.get().findViewById(R.id.ll_check).performClick();
        RefreshListView check = list(mine, R.id.main_check_fragment);
        TestSupport.waitFor("being checked", () -> rows(check) == 2);
        // The new work heads a being-checked list of 2; the fourth text, a date, is left out of
        // the comparison.
        assertEquals(Arrays.asList("新的一天", "议论文", "校园故事"), row(check, 0).subList(0, 3));
        mine.pause().stop().destroy();
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void contributeRefusesIncompleteWork() {
        AccountTest.login(new Intent(), "lihua", "lihua2014").pause().stop().destroy();
        ActivityController<ContributeActivity> c = Robolectric.buildActivity(ContributeActivity.class).setup();
        ContributeActivity a = c.get();
        TestSupport.waitFor("pickers", () -> a.findViewById(R.id.textCategory).hasOnClickListeners());
        EditText title = (EditText) a.findViewById(R.id.edt_title), content = (EditText) a.findViewById(R.id.edt_content);
        TextView category = (TextView) a.findViewById(R.id.textCategory), activity = (TextView) a.findViewById(R.id.textActivity);
        View send = a.findViewById(R.id.textnext);
        // Red marks a missing field: on the hint of a text field and on the label of a picker.
        int red = a.getResources().getColor(R.color.login_red);
        // Each send fills in one more field; the form flags the first missing one, in the order
        // title, category, activity, content.
        send.performClick();
        assertEquals("请输入标题", title.getHint().toString());
        assertEquals(red, title.getCurrentHintTextColor());
        title.setText("标题");
        send.performClick();
        assertEquals(red, category.getCurrentTextColor());
        pick(a, R.id.textCategory, 0);
        send.performClick();
        assertEquals(red, activity.getCurrentTextColor());
        pick(a, R.id.textActivity, 0);
        send.performClick();
        assertEquals("请输入正文(50~10000字)", content.getHint().toString());
        assertEquals(red, content.getCurrentHintTextColor());
        // One character below the minimum, so a toast is shown instead of a hint and the screen
        // stays open.
        content.setText(String.join("", Collections.nCopies(49, "字")));
        send.performClick();
        assertEquals("正文最少请输入50个字", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        c.pause().stop().destroy();
    }

    private static RefreshListView list(ActivityController<MyCompositionActivity> c, int fragment) {
        // All three fragments use the id R.id.listview, so each list is looked up inside its own
        // fragment's view.
        return (RefreshListView) c.get().getSupportFragmentManager().findFragmentById(fragment).getView()
                .findViewById(R.id.listview);
    }

    private static String emptyText(ActivityController<MyCompositionActivity> c, int fragment) {
        View root = c.get().getSupportFragmentManager().findFragmentById(fragment).getView();
        return root.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                ? ((TextView) root.findViewById(R.id.empty_view_text)).getText().toString() : null;
    }

    private static int rows(ListView list) {
        // Header views are left out so the count matches data rows.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The texts of a row as the list draws it. */
    private static List<String> row(ListView list, int i) {
        // The index is shifted past the header views, so row 0 is the first data row.
        return TestSupport.texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    private static String day(long seconds) {
        // Seconds are multiplied by 1000 for Date and formatted in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /** Drags the list down until it is back at the top and 200 px beyond, then lets go. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The drag starts at y 10 and moves down 50 px a step, with event times growing alongside
        // y. top keeps the first y at which row 0 is visible, and the 5000 limit stops a list that
        // never gets there. Example: a list already at the top sets top to 60 on the first move
        // and stops at y 260.
        int y = 10, top = -1;
        while ((top < 0 || y < top + 200) && y < 5000) {
            y += 50;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
            if (top < 0 && list.getFirstVisiblePosition() == 0) top = y;
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Opens a picker, returns the entries it lists and chooses one. */
    private static List<String> pick(ContributeActivity a, int picker, int choice) {
        a.findViewById(picker).performClick();
        // The picker's popup is the latest one recorded; each entry is the first text of its
        // adapter view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) entries.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).get(0));
        list.performItemClick(null, choice, choice);
        // After the item click the picker's own label must show the chosen entry.
        assertEquals(entries.get(choice), ((TextView) a.findViewById(picker)).getText().toString());
        return entries;
    }
}
