/*
 * Login screen. login checks both fields, builds an applogin request with the hashed password and
 * sign, disables the button and runs the request through CommonTask with this activity as its
 * callback. The task answers through onPostDoInBackGround or onDoInBackgroundErr, and both
 * re-enable the button. On success the user's fields are written to the default preferences and to
 * SqlUtils, and then the screen closes. initActionBar is also used by the profile screen.
 */
package com.selnonex.magic.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.CommonTask;
import com.selnonex.magic.R;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.Info;
import com.selnonex.magic.model.LoginResult;
import com.selnonex.magic.utils.HttpUtil;
import com.selnonex.magic.utils.MD5Encoder;
import com.selnonex.magic.utils.SqlUtils;
import com.selnonex.magic.utils.UIUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录：账号和密码都填了才发送applogin，成功后保存用户信息并关闭
 */
public class LoginActivity extends ActionBarActivity implements CommonTask.CommonTaskCallBack {

    private EditText mAccount, mPassword;
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar(this, R.string.account_login);
        mAccount = (EditText) findViewById(R.id.editAccount);
        mPassword = (EditText) findViewById(R.id.editPassword);
        mLogin = (Button) findViewById(R.id.buttonLogin);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /** 自定义ActionBar：标题和返回键（LoginSuccessActivity也用） */
    static void initActionBar(final ActionBarActivity activity, int title) {
        // Inflated without a parent, so the layout params are given explicitly when the view is
        // set on the action bar.
        View view = activity.getLayoutInflater().inflate(R.layout.action_bar_login, null);
        activity.getSupportActionBar().setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Showing only the custom view hides the default title and home items.
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        view.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.transitionFinish(activity);
            }
        });
    }

    private void login() {
        // The account is trimmed but the password is used as typed, so any spaces in it count.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.account_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // LinkedHashMap keeps insertion order, so the JSON keys come out as action, account,
        // password, sign.
        Map<String, String> request = new LinkedHashMap<String, String>();
        try {
            request.put("action", "applogin");
            request.put("account", account);
            request.put("password", MD5Encoder.encode(password));
            // The sign is the hash of the action name alone, so it is the same on every login.
            request.put("sign", MD5Encoder.encode("applogin"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Disabled until a callback arrives, so repeated taps cannot send a second request.
        mLogin.setEnabled(false);
        new CommonTask(this, this, LoginResult.class).execute(HttpUtil.URL + HttpUtil.LOGIN,
                new Gson().toJson(request));
    }

    @Override
    public void onPreDoInBackGround() {
    }

    @Override
    public void onPostDoInBackGround(BaseJsonInfo result) {
        mLogin.setEnabled(true);
        // Any result that is not a LoginResult counts as a failure.
        LoginResult r = result instanceof LoginResult ? (LoginResult) result : null;
        // Success needs code "1" and a data object. On failure the server's message is shown when
        // present, otherwise the generic failure text.
        if (r == null || !"1".equals(r.code) || r.data == null) {
            Toast.makeText(this, r != null && !TextUtils.isEmpty(r.msg) ? r.msg
                    : getString(R.string.account_login_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Info info = r.data;
        // login_state and uid are what the profile screen's logout clears. The other keys are
        // shown by LoginSuccessActivity.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("login_state", true)
                .putString("uid", info.uid)
                .putString("penName", info.penName)
                .putString("fansNums", info.fansNums)
                .putString("followNums", info.followNums)
                .putString("inteNums", info.inteNums)
                .putString("grade", info.grade)
                .putString("pic", info.pic)
                .putString("sex", info.sex)
                .commit();
        SqlUtils.saveUserInfo(this, r);
        UIUtils.transitionFinish(this);
    }

    @Override
    public void onDoInBackgroundErr() {
        mLogin.setEnabled(true);
        Toast.makeText(this, R.string.account_login_failed, Toast.LENGTH_SHORT).show();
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
        // super.onBackPressed already finishes the activity. The added call sets the closing
        // animation.
        super.onBackPressed();
        UIUtils.transitionFinish(this);
    }
}
