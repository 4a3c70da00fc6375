package com.selnonex.magic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnonex.magic.utils.HttpUtil;

import java.util.List;

/**
 * Settings of the app: single values live in the default SharedPreferences (the preference screen
 * and the listeners of MainActivity and SettingsActivity use the same file); string lists are
 * stored as JSON in a named preferences file.
 */
public class ConfigureManager {
    private static ConfigureManager sInstance;

    private final Context mContext;

    private ConfigureManager(Context context) {
        mContext = context;
    }

    /** Keeps one instance per application context. */
    public static ConfigureManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app)
            sInstance = new ConfigureManager(app);
        return sInstance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public boolean getBooleanSetting(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBooleanSetting(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public String getStringSetting(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setStringSetting(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /** The list stored under key in the preferences file, in its stored order; null if none. */
    public List<String> getStringArray(String file, String key) {
        String json = mContext.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public void setStringArray(String file, String key, List<String> list) {
        mContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(list)).commit();
    }

    public boolean getNetworkConnected() {
        return HttpUtil.isNetWorkOpen(mContext);
    }
}
