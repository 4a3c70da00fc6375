/*
 * Robolectric tests of the account flow: logging in from the main screen's bottom bar, logins
 * refused by the form or the server, logins that fail with no server, and the personal centre with
 * its refresh, entries and logout. Each test drives real activities through clicks and typed text.
 * It then checks toasts, the default shared preferences and the userinfo table opened through
 * MagicSQLiteOpenHelper. The static helpers tap, opens, next and login are reused by
 * CompositionTest, which chains them as opens(X.class, tap(main, id)).
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonex.magic.model.Info;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.model.provider.MagicSQLiteOpenHelper;
import com.selnonex.magic.trd.RefreshListView;
import com.selnonex.magic.ui.BrowseActivity;
import com.selnonex.magic.ui.LoginActivity;
import com.selnonex.magic.ui.LoginSuccessActivity;
import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.ui.MyCompositionActivity;
import com.selnonex.magic.ui.MyMessgeActivity;
import com.selnonex.magic.utils.SqlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Runs before every test because some tests stop the stub server part-way through.
        BackendServer.ensureStarted();
    }

    @Test
    public void loginFromTheBottomBarStoresTheUser() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no login stored, tab four leads to LoginActivity; after a login (third test) the
        // same tab leads to MyMessgeActivity instead.
        Intent intent = opens(LoginActivity.class, tap(main.get(), R.id.four));
        // Emptying userinfo first means the later lookup of uid 1 can only find the row this login
        // writes.
        db().delete("userinfo", null, null);
        ActivityController<LoginActivity> login = login(intent, "xiaoming", "123456");
        assertTrue(login.get().isFinishing());
        SharedPreferences p = prefs();
        // The profile is written to default preferences as strings, so even the score is compared
        // as the string "120".
        assertTrue(p.getBoolean("login_state", false));
        assertEquals("1", p.getString("uid", null));
        assertEquals("小明", p.getString("penName", null));
        assertEquals("120", p.getString("inteNums", null));
        // The same profile goes into the userinfo table as well, read back by uid with
        // SqlUtils.getInfoStatu.
        Info stored = SqlUtils.getInfoStatu(RuntimeEnvironment.getApplication(), "1").data;
        assertEquals("小明", stored.penName);
        assertEquals("五年级", stored.grade);
        // Each controller is taken through pause, stop and destroy so no activity stays alive into
        // the next test.
        login.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheBackEndsMessage() {
        // Row count taken before any attempt; refused and failed logins must leave it unchanged
        // (checked below).
        long rows = DatabaseUtils.queryNumEntries(db(), "userinfo");
        // An empty password is refused before any request, so the button never turns disabled and
        // the toast is there at once.
        ActivityController<LoginActivity> c = login(new Intent(), "xiaoming", "");
        assertTrue(c.get().findViewById(R.id.buttonLogin).isEnabled());
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // An account of only spaces counts as empty too, which gives the second toast.
        type(c.get(), "  ", "123456");
        assertTrue(c.get().findViewById(R.id.buttonLogin).isEnabled());
        assertEquals(2, ShadowToast.shownToastCount());
        type(c.get(), "xiaoming", "654321");
        // A wrong password does go to the server, so the button is disabled while the request is
        // pending.
        assertFalse(c.get().findViewById(R.id.buttonLogin).isEnabled());
        // The button turning enabled again marks the answer's arrival, after which the server's
        // error toast is checked.
        TestSupport.waitFor("answer", () -> c.get().findViewById(R.id.buttonLogin).isEnabled());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isFinishing());
        // Neither key may exist at all, which is stricter than login_state being false.
        assertFalse(prefs().contains("login_state") || prefs().contains("uid"));
        assertEquals(rows, DatabaseUtils.queryNumEntries(db(), "userinfo"));
        // With the server stopped the same correct login now fails on the network rather than
        // being refused.
        BackendServer.stop();
        type(c.get(), "xiaoming", "123456");
        TestSupport.waitFor("no answer", () -> c.get().findViewById(R.id.buttonLogin).isEnabled());
        assertEquals("登录失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("login_state"));
        c.pause().stop().destroy();
    }

    @Test
    public void personalCentreShowsRefreshesOpensEntriesAndLogsOut() {
        // Logging in first makes tab four lead to the personal centre and fills prefs and userinfo
        // with the profile.
        login(new Intent(), "xiaoming", "123456").pause().stop().destroy();
        // A fans count of 0 and an old sync date go into both prefs and the table, so the centre
        // first shows stale values the refresh must replace.
        prefs().edit().putString("fansNums", "0").putString("date", "2015-01-01 00:00:00").commit();
        ContentValues stale = new ContentValues();
        stale.put("fansNums", "0");
        db().update("userinfo", stale, null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MyMessgeActivity> c = Robolectric.buildActivity(MyMessgeActivity.class,
                opens(MyMessgeActivity.class, tap(main.get(), R.id.four))).setup();
        MyMessgeActivity centre = c.get();
        // Five header views joined with spaces so one assertion covers them; fans still shows the
        // stale 0.
        assertEquals("小明 五年级 120 0 5", text(centre, R.id.penname) + " " + text(centre, R.id.grade) + " "
                + text(centre, R.id.score) + " " + text(centre, R.id.fans) + " " + text(centre, R.id.attention));
        assertEquals("上次同步: 2015-01-01 00:00:00", text(centre, R.id.text_date));
        // The refresh icon fetches the profile again: fans goes from 0 to 12 and the date line
        // takes the new date stored in prefs.
        centre.findViewById(R.id.img_ref).performClick();
        TestSupport.waitFor("refresh", () -> "12".equals(text(centre, R.id.fans)));
        assertEquals("上次同步: " + prefs().getString("date", ""), text(centre, R.id.text_date));
        assertFalse(text(centre, R.id.text_date).contains("2015-01-01"));

        RefreshListView list = (RefreshListView) centre.findViewById(R.id.listview);
        // Position 1 opens the user's compositions and position 2 the favourites list, told apart
        // by its _uri extra.
        list.performItemClick(null, 1, 1);
        opens(MyCompositionActivity.class, next(centre));
        list.performItemClick(null, 2, 2);
        Intent favourites = opens(BrowseActivity.class, next(centre));
        assertEquals(MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, favourites.getParcelableExtra("_uri"));
        centre.findViewById(R.id.item1).performClick();
        ActivityController<LoginSuccessActivity> profile = Robolectric.buildActivity(LoginSuccessActivity.class,
                opens(LoginSuccessActivity.class, next(centre))).setup();
        assertEquals("笔名：小明", text(profile.get(), R.id.textPenName));
        assertEquals("粉丝：12", text(profile.get(), R.id.textFans));
        // getBoolean defaults to true here, so the assertion also fails if logout removed the key
        // instead of setting it false.
        profile.get().findViewById(R.id.buttonLogout).performClick();
        assertTrue(profile.get().isFinishing());
        assertFalse(prefs().getBoolean("login_state", true));
        // Returning to the centre after logout makes it finish itself.
        c.pause().stop();
        c.restart();
        assertTrue(centre.isFinishing());
        opens(LoginActivity.class, tap(main.get(), R.id.four));
        profile.pause().stop().destroy();
        c.destroy();
        main.pause().stop().destroy();
    }

    /** Taps a view of the main screen (past its one-second tap guard); returns the started intent. */
    static Intent tap(MainActivity main, int id) {
        // Two seconds of looper time clears the one-second guard even right after setup or a
        // previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(id).performClick();
        // Null if the click started nothing, in which case opens() fails on getComponent.
        return next(main);
    }

    static Intent opens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity in
     * order.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the login screen, types and sends; waits for the answer. */
    static ActivityController<LoginActivity> login(Intent intent, String account, String password) {
        // setClass makes any intent, even an empty one, target LoginActivity.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        type(c.get(), account, password);
        // For input refused before sending the button never turns disabled, so this condition
        // already holds.
        TestSupport.waitFor("login", () -> c.get().findViewById(R.id.buttonLogin).isEnabled());
        return c;
    }

    private static void type(LoginActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.editAccount)).setText(account);
        ((EditText) a.findViewById(R.id.editPassword)).setText(password);
        a.findViewById(R.id.buttonLogin).performClick();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SQLiteDatabase db() {
        // Writable database of the MagicSQLiteOpenHelper instance for the application, used to
        // read and edit userinfo directly.
        return MagicSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
