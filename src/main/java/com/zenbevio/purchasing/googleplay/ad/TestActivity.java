package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;

/**
 * The activity that AdApi's INIT message starts.
 */
public class TestActivity extends Activity {
}
