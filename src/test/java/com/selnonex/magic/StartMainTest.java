/*
 * Checks the app's start path and main screen under Robolectric, with BackendServer running. The
 * launch intent opens WelcomeActivity, whose delay leads to the WelComePage guide on the first run
 * and to MainActivity after the guide is done. The guide turns only on long, sideways swipes. Each
 * main-screen tile, button and hot word is expected to start a given screen with given extras.
 * idle() and click() move the main looper's virtual clock, and swipe() fakes a three-event drag.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.ui.BrowseActivity;
import com.selnonex.magic.ui.LoginActivity;
import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.ui.SearchActivity;
import com.selnonex.magic.ui.WelComePage;
import com.selnonex.magic.ui.WelcomeActivity;
import com.selnonex.magic.utils.MagicConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartMainTest {

    @Before
    public void setUp() {
        // One test stops the back end, so each test restarts it here.
        BackendServer.ensureStarted();
    }

    @Test
    public void firstRunShowsTheGuideLaterRunsTheMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry is expected to be WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // The deadline is taken before setup, so the welcome delay counts from the moment the
        // activity is created.
        long due = SystemClock.uptimeMillis() + MagicConfig.WELCOME_ACTIVITY_MILLISECOND;
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // The clock moves only through idle, so this waits delay minus 1 ms; with a delay of D ms
        // it idles D-1.
        idle(due - 1 - SystemClock.uptimeMillis());
        // One millisecond short of the deadline, nothing may have started yet.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        // The last millisecond reaches the deadline and lets the delayed handover run.
        idle(1);
        // WelcomeActivity must finish itself when it hands over, so Back does not return to it.
        assertTrue(welcome.get().isFinishing());
        Intent guide = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(WelComePage.class.getName(), guide.getComponent().getClassName());
        welcome.pause().stop().destroy();

        ActivityController<WelComePage> pages = Robolectric.buildActivity(WelComePage.class, guide).setup();
        // Two left swipes of 400 px move the flipper from page 0 to page 2.
        for (int i = 0; i < 2; i++) swipe(pages.get(), -400, 0);
        assertEquals(2, ((ViewFlipper) pages.get().findViewById(R.id.guideFlipper)).getDisplayedChild());
        // Reaching the last page does not leave the guide by itself.
        assertNull(shadowOf(pages.get()).getNextStartedActivity());
        // A further left swipe on the last page must start MainActivity and finish the guide.
        swipe(pages.get(), -400, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(pages.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pages.get().isFinishing());
        pages.pause().stop().destroy();

        // Same launch intent as before; this time the guide run above must make WelcomeActivity
        // skip the guide.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // A full delay now yields MainActivity directly.
        idle(MagicConfig.WELCOME_ACTIVITY_MILLISECOND);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        welcome.pause().stop().destroy();
    }

    @Test
    public void guideTurnsOnlyOnLongFastSideSwipes() {
        // Built with no intent: the guide must work without one.
        ActivityController<WelComePage> pages = Robolectric.buildActivity(WelComePage.class).setup();
        ViewFlipper flipper = pages.get().findViewById(R.id.guideFlipper);
        // A right swipe on the first page has no earlier page to go to, so the index stays 0.
        swipe(pages.get(), 400, 0);
        assertEquals(0, flipper.getDisplayedChild());
        // Only 150 px in 100 ms, which is too short to turn a page.
        swipe(pages.get(), -150, 0);
        // Long enough, but 300 px down against 400 px across is not sideways enough.
        swipe(pages.get(), -400, 300);
        assertEquals(0, flipper.getDisplayedChild());
        // The latest toast from these refused swipes must carry this exact text.
        assertEquals("麦小格还不想飞上天呢...", ShadowToast.getTextOfLatestToast());
        // 400 px across in 100 ms with no vertical travel turns one page forward.
        swipe(pages.get(), -400, 0);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(pages.get(), 400, 0);
        assertEquals(0, flipper.getDisplayedChild());
        // No swipe in this test may start another screen.
        assertNull(shadowOf(pages.get()).getNextStartedActivity());
        pages.pause().stop().destroy();
    }

    @Test
    public void mainScreenOpensItsScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        List<String> tiles = Arrays.asList("小学作文", "初中作文", "高中作文", "话题作文", "考试作文", "作文素材");
        // Six tiles in two rows of three must show these labels in order; tile() maps index to row
        // and column.
        for (int i = 0; i < 6; i++) assertEquals(tiles.get(i), ((TextView) tile(main, i).findViewById(R.id.textView)).getText().toString());

        // Index 4 is the second row's middle tile.
        Intent browse = click(main, tile(main, 4));
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        // Browse screens take their title in _title and their content URI in _uri.
        assertEquals("考试作文", browse.getStringExtra("_title"));
        assertEquals(MagicProvider.CONTENT_URI_CATEGORY_ARTICLES, browse.getParcelableExtra("_uri"));
        // R.id.two must open a browse screen filtered by the sixth tile's label through
        // _selection.
        browse = click(main, main.findViewById(R.id.two));
        assertEquals("作文素材", browse.getStringExtra("_selection"));
        // Prefs are fresh here, so with no login_state the three and four buttons must lead to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), click(main, main.findViewById(R.id.three)).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(main, main.findViewById(R.id.four)).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), click(main, main.findViewById(R.id.editTextSearch)).getComponent().getClassName());
        Intent fav = click(main, main.findViewById(R.id.ivStarred));
        assertEquals(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, fav.getParcelableExtra("_uri"));

        // Waits until the back end's words replace the defaults, which do not contain this word.
        TestSupport.waitFor("hot words", () -> TestSupport.texts(main.findViewById(R.id.flowLayout)).contains("母爱"));
        // Child 1 is expected to be this word, the second in the back end's list.
        View word = ((ViewGroup) main.findViewById(R.id.flowLayout)).getChildAt(1);
        // A hot word opens a search with the word in the query extra.
        assertEquals("母爱", click(main, word).getStringExtra("query"));

        controller.pause().stop().destroy();
    }

    @Test
    public void mainScreenKeepsDefaultWordsFollowsLoginAndIgnoresDoubleTaps() {
        // With the back end down, the main screen must keep its four default words.
        BackendServer.stop();
        // commit() writes synchronously, so login_state is set before MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("login_state", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        assertEquals(Arrays.asList("我的妈妈", "春天", "读后感", "梦想"), TestSupport.texts(main.findViewById(R.id.flowLayout)));
        // Logged in, the three button leads to contributing instead of login.
        assertEquals("com.selnonex.magic.ui.ContributeActivity", click(main, main.findViewById(R.id.three)).getComponent().getClassName());
        // No idle since the last click, so this tap falls inside the one-second guard and must
        // start nothing.
        main.findViewById(R.id.four).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // After click() idles 1000 ms, the same button works and opens the message screen.
        assertEquals("com.selnonex.magic.ui.MyMessgeActivity", click(main, main.findViewById(R.id.four)).getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    private static View tile(Activity main, int i) {
        // Tiles 0-2 sit in linearLayout1 and 3-5 in linearLayout2.
        View row = main.findViewById(R.id.bottom_bar).findViewById(i < 3 ? R.id.linearLayout1 : R.id.linearLayout2);
        // i % 3 picks the column; for example, i = 4 gives linearLayout2 and then tileB.
        return row.findViewById(new int[]{R.id.tileA, R.id.tileB, R.id.tileC}[i % 3]);
    }

    /** Taps the view after the one-second guard against double taps and returns the screen it started. */
    private static Intent click(Activity activity, View view) {
        // idleFor also moves SystemClock.uptimeMillis, which the guard against double taps is
        // measured on.
        idle(1000);
        // performClick returns true only when a click listener is set, so a dead view fails here.
        assertTrue(view.performClick());
        // Consumes the started intent, so a later call sees only newer starts; it gives null when
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * All three events share down time t and span 100 ms, so speed depends only on dx and dy.
     */
    private static void swipe(Activity activity, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // The move is halfway; for dx -400 the finger goes from x 500 to 300 to 100.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500 + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
    }
}
