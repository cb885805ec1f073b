/*
 * Stand-in for the analytics library's Tracker: it logs each hit (tag "GoogleAnalytics") with
 * the screen name set before it, instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackerName;
	private String screenName;

	Tracker(String trackerName) {
		this.trackerName = trackerName;
	}

	public void setScreenName(String screenName) {
		// Kept only for the log line here; the library adds it to later hits.
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(GoogleAnalytics.TAG, trackerName + " sends " + hit + " for screen " + screenName);
	}
}
