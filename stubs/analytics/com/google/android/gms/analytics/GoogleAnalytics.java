/*
 * Stand-in for the analytics library (no registry here serves it): it sends nothing and logs
 * one line (tag "GoogleAnalytics") for each report or hit it would send.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;

	/**
	 * The context goes unused in this stub, while the library uses it to set up its instance.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackerName) {
		return new Tracker(trackerName);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop " + activity.getClass().getName());
	}
}
