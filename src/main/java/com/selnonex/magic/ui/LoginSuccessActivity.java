/*
 * Profile screen that shows the user fields LoginActivity saved in the default preferences, each
 * one put into a format string. Its logout button sets login_state to false and removes uid,
 * leaving the other saved fields in place, and then closes the screen.
 */
package com.selnonex.magic.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.utils.UIUtils;

/**
 * 个人资料：显示本地保存的用户信息（与个人中心同样的偏好设置值），可以退出登录
 */
public class LoginSuccessActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        LoginActivity.initActionBar(this, R.string.account_profile);
        SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(this);
        show(R.id.textPenName, R.string.account_pen_name, info.getString("penName", ""));
        show(R.id.textGrade, R.string.account_grade, info.getString("grade", ""));
        show(R.id.textSex, R.string.account_sex, info.getString("sex", ""));
        show(R.id.textPoints, R.string.account_points, info.getString("inteNums", ""));
        show(R.id.textFans, R.string.account_fans, info.getString("fansNums", ""));
        show(R.id.textFollows, R.string.account_follows, info.getString("followNums", ""));
        findViewById(R.id.buttonLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(LoginSuccessActivity.this).edit()
                        .putBoolean("login_state", false).remove("uid").commit();
                UIUtils.transitionFinish(LoginSuccessActivity.this);
            }
        });
    }

    /**
     * The value is passed as the format string's argument, and a null value becomes empty text.
     */
    private void show(int id, int format, String value) {
        ((TextView) findViewById(id)).setText(getString(format, value == null ? "" : value));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.endSession(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UIUtils.transitionFinish(this);
    }
}
