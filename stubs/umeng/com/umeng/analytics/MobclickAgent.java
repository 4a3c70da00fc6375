// Stand-in for the Umeng SDK class of this name: keeps sessions and events in memory (see records())
// and reads the online parameters from /umeng_online_config.properties on the class path.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MobclickAgent {

    /** One recorded call: type is "resume", "pause" or "event"; name is the event id or the context's class name. */
    public static final class Record {
        public final String type;
        public final String name;
        public final Map<String, String> map;
        public final int value;

        Record(String type, String name, Map<String, String> map, int value) {
            this.type = type;
            this.name = name;
            this.map = map;
            this.value = value;
        }

        @Override
        public String toString() {
            return type + " " + name + (map == null ? "" : " " + map) + (value == 0 ? "" : " " + value);
        }
    }

    private static final List<Record> sRecords = Collections.synchronizedList(new ArrayList<Record>());
    private static boolean sDebug;
    private static Properties sParams;
    private static UmengOnlineConfigureListener sListener;

    /** Test hook: everything sent so far, oldest first (a test may clear it). */
    public static List<Record> records() {
        return sRecords;
    }

    private static void add(Record r) {
        sRecords.add(r);
        if (sDebug) android.util.Log.d("MobclickAgent", r.toString());
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void onResume(Context context) {
        add(new Record("resume", context.getClass().getName(), null, 0));
    }

    public static void onPause(Context context) {
        add(new Record("pause", context.getClass().getName(), null, 0));
    }

    public static void onEvent(Context context, String id) {
        add(new Record("event", id, null, 0));
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        add(new Record("event", id, map, 0));
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        add(new Record("event", id, map, value));
    }

    private static synchronized Properties params() {
        if (sParams == null) {
            Properties p = new Properties();
            try (InputStream in = MobclickAgent.class.getResourceAsStream("/umeng_online_config.properties")) {
                if (in != null) p.load(in);
            } catch (IOException e) {
                android.util.Log.w("MobclickAgent", "cannot read online parameters", e);
            }
            sParams = p;
        }
        return sParams;
    }

    /** The online parameter, or null when it is not set. */
    public static String getConfigParams(Context context, String key) {
        return params().getProperty(key);
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        sListener = listener;
    }

    /** Passes the parameters as JSON to the listener set at the time the main thread runs the update. */
    public static void updateOnlineConfig(Context context) {
        final JSONObject data = new JSONObject();
        Properties p = params();
        try {
            for (String key : p.stringPropertyNames()) data.put(key, p.getProperty(key));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengOnlineConfigureListener l = sListener;
                if (l != null) l.onDataReceived(data);
            }
        });
    }
}
