/*
 * Checks the app's links to push, analytics, feedback and REST services under Robolectric, with
 * the stub back end started before each test. Push tests deliver a UMessage through PushAgent via
 * push and read the next activity the application started. Analytics tests clear
 * MobclickAgent.records() and look records up by type and name with find and has, comparing event
 * maps against pairs built by map. REST tests call the APIManager singleton directly, including
 * from several threads at once.
 */
package com.selnonex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.selnonex.magic.model.CategoryResult;
import com.selnonex.magic.model.HotSearch;
import com.selnonex.magic.model.SuggestResult;
import com.selnonex.magic.model.article.Article;
import com.selnonex.magic.model.search.SearchResult;
import com.selnonex.magic.trd.PushManager;
import com.selnonex.magic.ui.ContentActivity;
import com.selnonex.magic.ui.MainActivity;
import com.selnonex.magic.ui.SearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.DevReply;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The application context, reset in setUp and passed to every service call.
     */
    private Application app;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void articlePushOpensThatArticle() {
        // Spaces around the path are trimmed before it becomes the extra; NEW_TASK is set because
        // the launch comes from outside an activity.
        Intent in = push("article", "path", " art/101 ");
        assertEquals(ContentActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("art/101", in.getStringExtra("path"));
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void searchMainBlankAndUnknownPushes() {
        // The search term is trimmed the same way and passed as the query extra SearchActivity
        // reads.
        Intent in = push("search", "term", " 春天 ");
        assertEquals(SearchActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("春天", in.getStringExtra("query"));
        // A main action, a blank article path, and a search push without its term field all fall
        // back to MainActivity; an unknown action starts nothing, so push returns null.
        assertEquals(MainActivity.class.getName(), push("main", "path", "art/101").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push("article", "path", "  ").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push("search", "path", "春天").getComponent().getClassName());
        assertNull(push("share", "path", "art/101"));
    }

    @Test
    public void searchScreenSendsSessionsAndSearchEvent() {
        MobclickAgent.records().clear();
        Intent in = new Intent(app, SearchActivity.class).putExtra("query", "春天");
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, in).setup();
        // The search event is recorded only after the query runs, so it is polled for; a query
        // from the intent counts as source hot, page 1.
        TestSupport.waitFor("search event", () -> find("search") != null);
        assertEquals(map("source", "hot", "page", "1"), find("search").map);
        assertTrue(has("resume", SearchActivity.class.getName()));
        c.pause();
        assertTrue(has("pause", SearchActivity.class.getName()));
        c.stop().destroy();
    }

    @Test
    public void eventsCarryLowerCasedNamesAndBuiltValues() {
        MobclickAgent.records().clear();
        // Names are recorded lower-cased, so SETTING becomes setting and FAV_PING becomes
        // fav_ping. A plain event carries no map, and a numeric value lands in value, not the map.
        AnalyticsManager.sendEvent(app, AnalyticsManager.EVENT.SETTING);
        AnalyticsManager.sendSearchEvent(app, AnalyticsManager.SEARCH_SOURCE.RELATED, 2);
        // The three booleans map in order to isCountChanged, isGradeChanged and isTypeChanged, and
        // a false collect flag records action remove.
        AnalyticsManager.sendFilterEvent(app, true, false, true);
        AnalyticsManager.sendCollectEvent(app, AnalyticsManager.COLLECT_SOURCE.DETAILS, false);
        AnalyticsManager.sendEventValue(app, AnalyticsManager.EVENT.FAV_PING, 3);
        assertNull(find("setting").map);
        assertEquals(map("source", "related", "page", "2"), find("search").map);
        assertEquals(map("isCountChanged", "true", "isGradeChanged", "false", "isTypeChanged", "true"), find("filter").map);
        assertEquals(map("source", "details", "action", "remove"), find("collect").map);
        assertEquals(3, find("fav_ping").value);
    }

    @Test
    public void feedbackRepliesSetCommentAndNotificationOpensConversation() {
        AnalyticsManager.checkFeedBack(app);
        // With no reply the check must write comment as false; reading with a default of true
        // keeps the wait going until that value is written.
        TestSupport.waitFor("no reply", () -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("comment", true));
        new FeedbackAgent(app).getDefaultConversation().addReply(new DevReply("谢谢反馈"));
        AnalyticsManager.checkFeedBack(app);
        // After a developer reply is added, a second check writes true, and the default of false
        // means only a written true ends the wait.
        TestSupport.waitFor("reply", () -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("comment", false));
        AnalyticsManager.showNotification(app, "新回复", "谢谢反馈");
        // The notification is posted under id 1000, cancels itself when tapped, and its intent
        // opens ConversationActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals("新回复", shadowOf(n).getContentTitle().toString());
        assertEquals("谢谢反馈", shadowOf(n).getContentText().toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(ConversationActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restClientReturnsBackEndData() {
        APIManager api = APIManager.getInstance();
        // Called with the string arguments 15 and 15, the back end returns 3 results out of a
        // total of 18, the same counts the search screen's second page shows.
        SearchResult sr = api.search(app, "春天", "15", "15", null, null, null);
        assertEquals(18, sr.getResult().getTotalCount());
        assertEquals(3, sr.getResult().getResults().size());
        CategoryResult cr = api.getCategoryArticles(app, "小学作文", null, null, "300", "400");
        assertEquals(4, cr.getResult().getTotalCount());
        Article a = api.retrieveArticle(app, "art/101").getResult();
        assertEquals("春天来了", a.getTitle());
        assertEquals("春天", api.getSuggestions(app, "春").getResult().get(0));
        AtomicReference<HotSearch> hot = new AtomicReference<>();
        // requestMainPageData answers through a callback, so the result goes into an
        // AtomicReference that the test thread polls; failure rethrows the RetrofitError.
        api.requestMainPageData(app, new Callback<HotSearch>() {
            @Override
            public void success(HotSearch h, Response response) {
                hot.set(h);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        TestSupport.waitFor("hot words", () -> hot.get() != null);
        assertEquals("春天", hot.get().getResult().get(0));
    }

    @Test
    public void restRequestsMayOverlap() throws Exception {
        // Twenty suggestion calls on four threads overlap against the one APIManager instance;
        // each must still get the first suggestion, and Future.get rethrows any failure as an
        // ExecutionException.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<SuggestResult>> answers = new ArrayList<>();
        for (int i = 0; i < 20; i++) answers.add(pool.submit(() -> APIManager.getInstance().getSuggestions(app, "春")));
        for (Future<SuggestResult> answer : answers) assertEquals("春天", answer.get().getResult().get(0));
        pool.shutdown();
    }

    /** Delivers a push with this custom action and one extra field; the activity it started, or null. */
    private Intent push(String action, String field, String value) {
        UMessage msg = new UMessage();
        msg.custom = action;
        msg.extra.put(field, value);
        // Push is switched on before each delivery; deliver must report the message handled, even
        // for an action that then starts nothing.
        PushManager.getInstance(app).setEnable(true);
        assertTrue(PushAgent.getInstance(app).deliver(msg));
        return shadowOf(app).getNextStartedActivity();
    }

    private static MobclickAgent.Record find(String event) {
        // Returns the first event record with this name, or null when none was recorded.
        for (MobclickAgent.Record r : MobclickAgent.records()) if (r.type.equals("event") && r.name.equals(event)) return r;
        return null;
    }

    private static boolean has(String type, String name) {
        for (MobclickAgent.Record r : MobclickAgent.records()) if (r.type.equals(type) && r.name.equals(name)) return true;
        return false;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments alternate key and value, so the count must be even or the last key throws.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
