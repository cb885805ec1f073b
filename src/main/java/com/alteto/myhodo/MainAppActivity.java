package com.alteto.myhodo;

import android.app.Activity;

/**
 * The app's main screen, the Up target of EMRDetailsViewActivity.
 */
public class MainAppActivity extends Activity {
}
