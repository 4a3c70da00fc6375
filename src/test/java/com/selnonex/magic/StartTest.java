/*
 * Smoke-tests three things: the application class is MyApplication, MagicProvider's
 * favourite-count query answers 0 on a fresh install, and MainActivity's hot-word list fills with
 * four words from BackendServer.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // MainActivity's hot words come from this server, so it must be up before the activity
        // starts.
        BackendServer.ensureStarted();
    }

    @Test
    public void applicationStartsAndProviderCountsFavourites() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MagicProvider.CONTENT_URI_FAV_COUNT, null, null, null, null);
        // The count comes back as a single row, so the cursor moves onto it before getInt(0).
        cursor.moveToFirst();
        // Each Robolectric test starts with an empty app database, so no favourites exist yet.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void mainScreenShowsHotWordsFromTheBackEnd() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The offline defaults put this word second, so seeing it first shows the back end's list
        // has arrived.
        TestSupport.waitFor("hot words", () -> "春天".equals(TestSupport.texts(activity.findViewById(R.id.flowLayout)).get(0)));
        List<String> words = TestSupport.texts(activity.findViewById(R.id.flowLayout));
        assertEquals(4, words.size());
        assertEquals("春天", words.get(0));
        controller.pause().stop().destroy();
    }
}
