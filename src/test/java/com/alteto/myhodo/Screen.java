/*
 * Opens EMRDetailsViewActivity for tests as the app would. extras builds the intent, and open
 * stores sign-in values, runs the activity to resumed and waits for its fetch. collect walks the
 * view tree for visible texts.
 */
package com.alteto.myhodo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the EMR screen as the app does, after sign-in has left its session values. */
final class Screen {

	/** The key that sign-in leaves and the record server from stubs/ is started with. */
	static final String KEY = "session-key";
	/** The record server's port in R.string.URL_HODO. */
	static final int PORT = 8642;

	static Intent extras(String stateId, String name, String date) {
		return new Intent(RuntimeEnvironment.getApplication(), EMRDetailsViewActivity.class)
				.putExtra("StateID", stateId).putExtra("chiefcomplaint_name", name).putExtra("chiefcomplaint_date", date);
	}

	static ActivityController<EMRDetailsViewActivity> open(Intent intent) throws InterruptedException {
		// Written before the activity is built because the screen reads them as it starts; apply()
		// updates the in-memory preferences at once, though the disk write is deferred.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("AuthenticationKey", KEY).putString("Title", "Ms").putString("FirstName", "Asha")
				.putString("LastName", "Menon").putString("HodoID", "HD-1001").apply();
		ActivityController<EMRDetailsViewActivity> controller = Robolectric.buildActivity(EMRDetailsViewActivity.class, intent).setup();
		// Half a second of main-looper time lets work posted during start run before the dialog is
		// polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		awaitReply(controller.get());
		return controller;
	}

	/** Lets the record's fetch end and the screen fill (10 s at most). */
	static void awaitReply(EMRDetailsViewActivity screen) throws InterruptedException {
		// Stops once the dialog is dismissed or after 500 rounds of 20 ms; a timeout fails
		// nothing, so callers assert on whatever is shown.
		for (int i = 0; i < 500 && screen._oProgressDialog_patientdetails.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Adds the texts of the visible TextViews in view, in screen order. */
	static void collect(View view, List<String> texts) {
		// A hidden or gone view drops its whole subtree; the walk is depth-first, parent before
		// children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
