package com.selnonex.magic.trd;

import android.support.v7.app.ActionBarActivity;

/**
 * ContentActivity的基类：普通的ActionBarActivity
 */
public class RoboActionBarActivity extends ActionBarActivity {
}
