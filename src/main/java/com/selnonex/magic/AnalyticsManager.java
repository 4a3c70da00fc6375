/*
 * Wraps MobclickAgent for session tracking, event reporting and a feedback check, and posts a
 * local notification that opens the feedback conversation screen. getInstance is needed once, with
 * a context, to switch debug mode off and refresh the online config; the static helpers do not use
 * the instance. Every event goes through sendEvent(Context, String, Map), which lower-cases the
 * event name. The typed helpers build small maps, and getMap lower-cases the first key and value
 * of each. checkFeedBack stores whether developer replies arrived as the "comment" boolean setting
 * of ConfigureManager.
 */
package com.selnonex.magic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.selnonex.magic.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {

    public static final String TAG = AnalyticsManager.class.getSimpleName();
    private static AnalyticsManager sInstance;
    /**
     * Kept for the life of the singleton; MyApplication passes the Application itself, so no
     * Activity is held.
     */
    private Context mContext;

    /**
     * The context from the first call is kept, and contexts passed later are ignored.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsManager(context);
        }
        return sInstance;
    }

    private AnalyticsManager(Context context) {
        mContext = context;
        // 设置是否为DEBUG模式
        MobclickAgent.setDebugMode(false);
        // Refreshes the online parameters, such as the "api_address" that APIManager reads with
        // getConfigParams.
        MobclickAgent.updateOnlineConfig(mContext);
    }

    /**
     * Resume session to cloud.
     * @param context
     */
    public static void startSession(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * Pause session to cloud.
     * @param context
     */
    public static void endSession(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Send event to cloud.
     * @param context The Context of the Activity or the Service.
     * @param name The event name.
     * @param eventMap Condition detail.
     */
    public static void sendEvent(Context context, String name, Map<String, String>eventMap) {
        LogUtils.LOGD(TAG, "sendEvent() => " + name);
        // Example: the enum SET_GRADE is reported as "set_grade"; the eventMap choice below picks
        // the overload with or without attributes.
        name = name.toLowerCase();
        if(eventMap == null){
            MobclickAgent.onEvent(context, name);
        }else{
            MobclickAgent.onEvent(context, name, eventMap);
        }
    }

    public static void sendEventValue(Context context, EVENT event, int count) {
        // Reports count as the numeric value of the lower-cased event with no attributes;
        // MyApplication sends FAV_PING this way with the count from the favorites count URI.
        MobclickAgent.onEventValue(context, event.toString().toLowerCase(), null, count);

    }


    public static void sendEvent(Context context, EVENT event, Map<String, String>eventMap) {
        sendEvent(context, event.toString(), eventMap);
    }

    public static void sendEvent(Context context, EVENT event) {
        sendEvent(context, event, null);
    }

    public static void sendEvent(Context context, EVENT event, String key, String value) {
        // Both key and value are lower-cased by getMap before the event is sent.
        Map<String, String> eventMap = getMap(key, value);
        sendEvent(context, event, eventMap);
    }

    public static void sendSearchEvent(Context context, SEARCH_SOURCE source, int page) {
        // Example: source HOT and page 2 give {"source":"hot","page":"2"} for event "search"; page
        // is added after getMap, so it is not lower-cased, which makes no difference for digits.
        Map<String, String>eventMap = getMap("source", source.toString());
        eventMap.put("page", String.valueOf(page));
        sendEvent(context, EVENT.SEARCH, eventMap);
    }

    public static void sendArticleEvent(Context context, ARTICLE_SOURCE source){
        sendEvent(context, EVENT.ARTICLE, "source", source.toString());
    }

    /**
     * Keys keep their camel case here because the map is built directly rather than through
     * getMap, and each value is "true" or "false".
     */
    public static void sendFilterEvent(Context context, boolean isCountChanged, boolean isGradeChanged, boolean isTypeChanged) {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("isCountChanged", String.valueOf(isCountChanged));
        eventMap.put("isGradeChanged", String.valueOf(isGradeChanged));
        eventMap.put("isTypeChanged", String.valueOf(isTypeChanged));
        sendEvent(context, EVENT.FILTER, eventMap);
    }

    public static void sendSetGradeEvent(Context context, String grade, boolean start) {
        Map<String, String> eventMap = getMap("grade", grade);
        // The grade is lower-cased by getMap, and source is "start" when start is true, otherwise
        // "setting".
        eventMap.put("source", start ? "start" : "setting");
        sendEvent(context, EVENT.SET_GRADE, eventMap);
    }

    public static void sendCollectEvent(Context context, COLLECT_SOURCE src, boolean fav) {
        Map<String, String> eventMap = getMap("source", src.toString());
        // fav true reports action "add" and false reports "remove".
        eventMap.put("action", fav ? "add" : "remove");
        sendEvent(context, EVENT.COLLECT, eventMap);
    }

    private static Map<String, String>getMap(String key, String val) {
        Map<String, String> eventMap = new HashMap<String, String>();
        // A null key or value throws NullPointerException here.
        eventMap.put(key.toLowerCase(), val.toLowerCase());
        return eventMap;
    }

    public static void checkFeedBack(final Context context) {
        FeedbackAgent agent = new FeedbackAgent(context);
        // The outcome is stored rather than returned: the listener below writes the "comment" flag
        // once the conversation sync reports back.
        agent.sync();
        Conversation cm = agent.getDefaultConversation();
        cm.sync(new Conversation.SyncListener() {

            @Override
            public void onReceiveDevReply(List<DevReply> devReplies) {
                // Any non-empty reply list sets the flag to true, and a null or empty list clears
                // it, so the flag reflects only the latest sync.
                if (devReplies != null && devReplies.size() != 0) {
                    LogUtils.LOGD(TAG, "New message from developer.");
                    ConfigureManager.getInstance(context).setBooleanSetting("comment", true);
                } else {
                    LogUtils.LOGD(TAG, "No message.");
                    ConfigureManager.getInstance(context).setBooleanSetting("comment", false);
                }
            }

            // Sent user replies need no handling, so this is left empty.
            @Override
            public void onSendUserReply(List<Reply> replies) {
            }

        });
    }

    public static void showNotification(Context context, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // must cancle old one
        manager.cancel(1000);
        Notification notice = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
        Intent in = new Intent(context, ConversationActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates it instead of
        // creating another.
        PendingIntent pi = PendingIntent.getActivity(context, 0, in,PendingIntent.FLAG_UPDATE_CURRENT);
        notice.defaults |= Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification once the user taps it and opens the conversation
        // screen.
        notice.flags |= Notification.FLAG_AUTO_CANCEL;
        notice.setLatestEventInfo(context, title, body, pi);
        manager.notify(1000, notice);
    }


    /** Pre-defined Events **/
    public enum EVENT {
        LIB,
        SEARCH,
        FAV,
        ARTICLE,
        SETTING,
        COLLECT,
        FILTER,
        FAV_PING,
        SET_GRADE,
    }

    /**
     * Reported lower-cased as the "source" attribute of search events.
     */
    public enum SEARCH_SOURCE {
        HOT,
        SUGGESTION,
        INPUT,
        HISTORY,
        RELATED,
    }

    /**
     * Reported lower-cased as the "source" attribute of article events.
     */
    public enum ARTICLE_SOURCE {
        SEARCH,
        FAV,
        LIB,
        RELATED,
    }

    /**
     * Reported lower-cased as the "source" attribute of collect events.
     */
    public enum COLLECT_SOURCE {
        DETAILS,
        FAV,
        SEARCH,
        LIB,
    }
}
