// Stand-in for the Umeng SDK class of this name: one agent per process; deliver() plays the push service.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent sInstance;
    private Context mContext;
    private boolean mEnabled;
    private UmengNotificationClickHandler mHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One agent per process; it delivers with the application context of the latest caller (a new one in each Robolectric test). */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) sInstance = new PushAgent(context);
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mHandler = handler;
    }

    /** Test hook: hands a message to the click handler as a tapped notification would; false when push is disabled or no handler is set. */
    public boolean deliver(UMessage msg) {
        if (!mEnabled || mHandler == null) return false;
        mHandler.dealWithCustomAction(mContext, msg);
        return true;
    }
}
