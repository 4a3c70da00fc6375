/*
 * Drives the app from its launch intent to MainActivity the way a user would, then prints the hot
 * words and tile texts on that screen. start() opens each screen with open() and runs the main
 * looper for the welcome delay. It then follows the activity that screen started, or calls
 * swipeLeft() when none was started. BackendServer is started before the first screen opens.
 */
package com.selnonex.magic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.utils.MagicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.BackendServer;

/** Starts the app as a phone would and prints its main screen (run by the command in the README). */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Each pass either opens the next started activity or, when nothing was started, swipes
        // left to move a paged screen on.
        for (int step = 0; !(screen instanceof MainActivity); step++) {
            // Ten passes without reaching MainActivity end the run with the stuck screen, instead
            // of looping forever.
            if (step == 10) throw new AssertionError("stuck on " + screen);
            // Moves the main looper's virtual clock forward by the welcome delay, so timed posts
            // on the current screen run before the check for a started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MagicConfig.WELCOME_ACTIVITY_MILLISECOND));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) screen = open(next);
            else swipeLeft(screen);
        }
        // Pumps the main looper until a hot_search array exists under main_page_config;
        // TestSupport.waitFor gives up after ten seconds.
        TestSupport.waitFor("hot words from the back end",
                () -> ConfigureManager.getInstance(app).getStringArray("main_page_config", "hot_search") != null);
        System.out.println("hot words: " + TestSupport.texts(screen.findViewById(R.id.flowLayout)));
        System.out.println("tiles: " + TestSupport.texts(screen.findViewById(R.id.bottom_bar)));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("screen: " + intent.getComponent().getShortClassName());
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts, resumes and shows the activity, so its views are laid out and
        // take touch events.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void swipeLeft(Activity screen) {
        long t = SystemClock.uptimeMillis();
        // The drag goes right to left along y 500: from x 600 to 400 to 200 over 100 ms.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 500, 0));
    }
}
