/*
 * Shows a splash screen, logs the install channel, version and device identifiers, and asks the
 * analytics library to refresh its online parameters. After
 * MagicConfig.WELCOME_ACTIVITY_MILLISECOND it opens the guide page on the first launch and the
 * main screen afterwards. That choice uses a stored guide flag that defaults to true and is
 * cleared once the guide is chosen. The delayed hop is posted to a handler whose pending callbacks
 * are dropped in onDestroy. playTrans is a separate path that animates a view upward and moves
 * straight to the main screen.
 */
package com.selnonex.magic.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.MagicConfig;

import org.json.JSONObject;

/**
 * 启动页
 */
public class WelcomeActivity extends ActionBarActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Cache of the guide flag, refreshed by each getGuide call.
     */
    private boolean guide ;
    /**
     * Created with the activity on the main thread, so the delayed Runnable runs on that thread
     * too.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // 打印渠道信息和版本信息
        printCurrentChannelAndVersion();

        init();
    }

    /**
     * Reads whether the guide should be shown; this is true when the flag has never been saved.
     */
    public boolean getGuide(){
        guide = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this)
                .getBoolean("guide",true);
        return guide;
    }
    void init() {
        // Requests fresh online parameters; the listener below only logs what arrives.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject data) {
                LogUtils.LOGD(TAG, "online param changed : " + (data == null ? "empty." : data));
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // The flag is committed as false before leaving, so later launches go to
                // MainActivity instead of the guide page.
                if(getGuide()){
                    PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).edit()
                            .putBoolean("guide", false).commit();
                    // Finishing first drops the splash from the back stack, and the zero
                    // transition removes the switch animation.
                    finish();
                    startActivity(new Intent(WelcomeActivity.this, WelComePage.class));
                    WelcomeActivity.this.overridePendingTransition(0,0);
                } else{
                    finish();
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    WelcomeActivity.this.overridePendingTransition(0,0);
                }

            }
        }, MagicConfig.WELCOME_ACTIVITY_MILLISECOND);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsManager.endSession(this);
    }

    public void playTrans(View view ,float point){
    	
    	 // Worked example: a view whose top is at y 800 in the window and which is 100 high, with
    	 // a 40 pixel search_edit_text_margin_top, gives 800 - 50 - 40 = 710, so it slides up 710
    	 // pixels.
    	 int[] location = {0,0};
    	 view.getLocationInWindow(location);
    	 
    	 int offset = location[1]-view.getHeight()/2 - (int)getResources().getDimension(R.dimen.search_edit_text_margin_top);
    	 
    	 TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -offset);
    	 
    	 translate.setInterpolator(new AccelerateDecelerateInterpolator());
    	 // Runs for three seconds and holds its end position because of fillAfter; the listener
    	 // callbacks are empty.
    	 translate.setDuration(3000);
    	 translate.setStartOffset(0);
    	 translate.setFillAfter(true);
    	 translate.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});    	 
    	 
    	 view.startAnimation(translate);
    	 // The activity is finished and MainActivity is started right after the animation begins,
    	 // using fade transitions.
    	 finish();
    	 startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
    	 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * 打印当前版本号和渠道
     */
    void printCurrentChannelAndVersion() {
        // Reads UMENG_CHANNEL from the application meta-data and the version name and code, then
        // logs them with the device info JSON. A NameNotFoundException is caught and printed.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;

            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);

            LogUtils.LOGD(TAG, "channel: " + metaData.get("UMENG_CHANNEL").toString());
            LogUtils.LOGD(TAG, "version name: " + pi.versionName + " " + pi.versionCode);
            LogUtils.LOGD(TAG, getDeviceInfo(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a JSON string holding the Wi-Fi MAC address and a device_id. device_id falls back
     * from the telephony device ID to the MAC, and then to ANDROID_ID, whenever the earlier value
     * is empty.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            // Any exception thrown while reading these values is printed, and the method returns
            // null instead of JSON.
            e.printStackTrace();
        }
        return null;
    }

}
