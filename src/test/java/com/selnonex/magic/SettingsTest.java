/*
 * Exercises the settings, about and update-check screens under Robolectric with the stub back end
 * running. Settings are reached as a user reaches them, by tapping the settings icon on
 * MainActivity through openSettings. Preferences are tapped by key through click, which finds the
 * matching row in the preference list adapter. Drawable checks compare the resource id each
 * ImageView was created from, read by resId, so icon changes from the push_mode setting and the
 * version mark can be asserted.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnonex.magic.ui.AboutActivity;
import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.ui.SettingsActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
    }

    @Test
    public void settingsSaveGradeSwitchPushAndOpenTheirScreens() {
        // Main is built first so that settings opens from its icon, as in the app.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingsActivity> c = openSettings(main.get());
        // Main is paused and stopped while settings is in front, then restarted later to show how
        // it reacts to the changed settings.
        main.pause().stop();
        SettingsActivity s = c.get();
        click(s, "grade");
        // let the grade dialog reach the screen first, or its post-tap dismiss never runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog gd = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 is the fourth grade entry. After idling, the summary, the toast and the newest
        // analytics record must all show that grade, with source setting.
        shadowOf(gd).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("三年级", s.findPreference("grade").getSummary());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> event = MobclickAgent.records().get(MobclickAgent.records().size() - 1).map;
        assertEquals("三年级", event.get("grade"));
        assertEquals("setting", event.get("source"));
        // Each tap on push_enable flips the push agent's enabled state, off and then on again.
        click(s, "push_enable");
        assertFalse(PushAgent.getInstance(s).isEnabled());
        click(s, "push_enable");
        assertTrue(PushAgent.getInstance(s).isEnabled());
        // Review opens a market URI built from the package name; comment opens
        // ConversationActivity; about opens AboutActivity.
        click(s, "review");
        assertEquals("market://details?id=com.selnonex.magic", shadowOf(s).getNextStartedActivity().getDataString());
        click(s, "comment");
        assertEquals(ConversationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, "about");
        assertEquals(AboutActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // push_mode finishes settings and starts it again. The relaunched screen shows the
        // returnpic back icon and keeps the saved grade.
        click(s, "push_mode");
        assertTrue(s.isFinishing());
        Intent again = shadowOf(s).getNextStartedActivity();
        c.pause().stop().destroy();
        ActivityController<SettingsActivity> night = Robolectric.buildActivity(SettingsActivity.class, again).setup();
        assertEquals(R.drawable.returnpic, resId((ImageView) night.get().findViewById(R.id.imageViewBack)));
        assertEquals("三年级", night.get().findPreference("grade").getSummary());
        night.pause().stop().destroy();
        // After restart, main shows the logo and settings drawables ending in 1. Setting version
        // to 2.0 switches to the new-mark icon with no further lifecycle call.
        main.restart().resume();
        assertEquals(R.drawable.ic_logo1, resId((ImageView) main.get().findViewById(R.id.imageViewLogo)));
        assertEquals(R.drawable.setting_selector1, resId((ImageView) main.get().findViewById(R.id.ivSettings)));
        ConfigureManager.getInstance(s).setStringSetting("version", "2.0");
        assertEquals(R.drawable.setting_new_selector1, resId((ImageView) main.get().findViewById(R.id.ivSettings)));
        main.pause().stop().destroy();
    }

    @Test
    public void aboutOpensSiteCopiesQqAndShowsVersion() throws Exception {
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity a = c.get();
        TextView site = (TextView) a.findViewById(R.id.textViewA);
        // The site line opens an ACTION_VIEW intent with the http address, and the second line
        // copies the group number to the clipboard with a toast.
        assertEquals("官方网站：www.app-home.example", site.getText().toString());
        site.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.app-home.example", web.getDataString());
        a.findViewById(R.id.textViewB).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ群号已复制", ShadowToast.getTextOfLatestToast());
        // The expected version is read from the package manager, so the check follows whatever
        // version the build declares.
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals("Magic (" + version + ")", ((TextView) a.findViewById(R.id.textViewMagic)).getText().toString());
        c.pause().stop().destroy();
    }

    @Test
    public void noUpdateClearsTheVersionMarkAndManualCheckShowsDialogs() {
        // Stores a version mark of 1.0 before main starts. Main's check against the stub then
        // removes the key, and the plain settings icon shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("version", "1.0").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("version", () -> !PreferenceManager.getDefaultSharedPreferences(main.get()).contains("version"));
        assertEquals(R.drawable.setting_selector, resId((ImageView) main.get().findViewById(R.id.ivSettings)));
        ActivityController<SettingsActivity> c = openSettings(main.get());
        // The version preference's summary stays empty while no update is marked.
        assertEquals("", c.get().findPreference("version").getSummary().toString());
        // A manual check shows a progress dialog while pending. Idling the main looper delivers
        // the result, which dismisses it and shows the up-to-date alert.
        click(c.get(), "version");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        c.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // The shadow clock is moved two seconds ahead before the tap. The tap must have started
        // SettingsActivity, and that recorded intent builds the screen that is returned.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.findViewById(R.id.ivSettings).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, in).setup();
    }

    /** Taps the row of the preference with this key in the settings list. */
    private static void click(SettingsActivity s, String key) {
        // The root adapter lists the preference rows in display order. Each row whose key matches
        // is clicked once with a null view, so an unknown key clicks nothing.
        ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) s.getListView().performItemClick(null, i, i);
        }
    }

    private static int resId(ImageView view) {
        // Reads the resource id the shadow drawable was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
