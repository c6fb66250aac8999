package com.garbeno.jdzjj.activity.system;

import android.app.Activity;

/**
 * Common superclass of the periodical screens.
 */
public class BaseActivity extends Activity {
}
