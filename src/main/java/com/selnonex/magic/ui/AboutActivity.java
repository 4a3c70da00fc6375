/*
 * Shows an about screen whose layout and custom action bar each come in two variants, picked by
 * the "push_mode" shared preference. onCreate and initActionBar read that key separately. Three
 * text views are wired up: one opens a web page, one copies a string resource to the clipboard,
 * and one shows the app name. An analytics session spans each onResume to onPause. Both back paths
 * finish the activity and then call UIUtils.transitionFinish.
 */
package com.selnonex.magic.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.utils.UIUtils;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unset preference reads as false, so the plain layout is used; initActionBar checks
        // the same key, so both checks must change together to keep layout and action bar matched.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false) == true) {
            setContentView(R.layout.activity_about1);
        } else {
        setContentView(R.layout.activity_about);
        }
        initActionBar();
        TextView tv = (TextView) findViewById(R.id.textViewA);
        // Html.fromHtml renders markup in the string resource as styled text, and the whole view
        // acts as the click target.
        tv.setText(Html.fromHtml(this.getResources().getString(R.string.magic_web)));
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The implicit VIEW intent leaves it to the system to choose which app opens the
                // address.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.app-home.example"));
                startActivity(intent);
                
                UIUtils.transitionEnter(AboutActivity.this);
            }
            
        });

        tv = (TextView) findViewById(R.id.textViewB);
        tv.setText(Html.fromHtml(this.getResources().getString(R.string.magic_qq)));
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This is the android.text ClipboardManager, whose setText stores plain text; it
                // copies the R.string.qq resource, not the displayed R.string.magic_qq text.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(getResources().getString(R.string.qq));
                UIUtils.showMessage(AboutActivity.this, R.string.copy_to_clipboard);
            }
            
        });
        
        tv = (TextView) findViewById(R.id.textViewMagic);
        // The shown suffix is a literal in code, so it is not read from package data.
        tv.setText(getResources().getString(R.string.app_name) + " (1.06)" );
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.startSession(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startSession in onResume, so each visible period counts as one session.
        AnalyticsManager.endSession(this);
    }
    
    @SuppressWarnings("deprecation")
    private void initActionBar() {
        View actionBarView = null;
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push_mode", false) == true) {
            // Inflating with a null parent applies no root layout params, which is why
            // setCustomView passes MATCH_PARENT params explicitly.
            actionBarView = getLayoutInflater().inflate(R.layout.action_bar_about1, null);
        } else {
        actionBarView = getLayoutInflater().inflate(R.layout.action_bar_about, null);
        }
        getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Passing only DISPLAY_SHOW_CUSTOM clears the other flags, so the default title and home
        // views are hidden and only the custom view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.textViewTitle);
        tvTitle.setText(R.string.about);
        
        View ivBack = actionBarView.findViewById(R.id.imageViewBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                UIUtils.transitionFinish(AboutActivity.this);
            }
        });

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the menu key
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;

        // Keys other than menu go to the default handling, so back still reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        UIUtils.transitionFinish(AboutActivity.this);
    }

}
