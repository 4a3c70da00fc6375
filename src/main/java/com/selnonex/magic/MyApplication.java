/*
 * Sets up process-wide services at startup: it keeps itself and its application context in static
 * fields, attaches the push-message listener and creates the AnalyticsManager singleton. It then
 * reports the stored favorites count as a FAV_PING event and initialises the image loader with its
 * default configuration.
 */
package com.selnonex.magic;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnonex.magic.listener.PushMessageListener;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.trd.PushManager;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so both statics are null until the Application has been created.
     */
    private static MyApplication application;
    private static Context mContext;

    static public int LOWFLAG = 0x01;
    public static final int ZYFLAG = 1;
    public static final int QTFLAG = 2;
    public static final int SSFLAG = 3;
    public static final int GRFLAG = 4;
    public boolean islogin;

    public static MyApplication getApplication() {
        return application;
    }
    

    @Override
    public void onCreate() {
        super.onCreate();
        application=this;
        mContext = this.getApplicationContext();
        PushManager.getInstance(MyApplication.this).setNotificationPushListener(new PushMessageListener());
        // Runs before FAV_PING is sent, so debug mode and the online config refresh are set up
        // before the first event.
        AnalyticsManager.getInstance(this);

        // setup FAV_COUNT for event
        Cursor cur = getContentResolver().query(MagicProvider.CONTENT_URI_FAV_COUNT, null, null, null, null);
        // The provider is expected to return one row whose first column is the count; moveToFirst
        // must come before getInt.
        cur.moveToFirst();
        int fav = cur.getInt(0);
        cur.close();
        AnalyticsManager.sendEventValue(this, AnalyticsManager.EVENT.FAV_PING, fav);

        /**  set universal image loader **/
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // ImageLoader must be initialised before any image is displayed, which onCreate guarantees
        // since it runs before any Activity.
        ImageLoader.getInstance().init(config);

    }

    
    public static Context getContext() {
        return mContext;
    }

}
