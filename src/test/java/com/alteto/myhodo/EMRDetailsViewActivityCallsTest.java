/*
 * Calls EMRDetailsViewActivity's public methods and lifecycle directly under Robolectric, opening
 * each instance through Screen so it has session values and a finished fetch. It checks Up
 * navigation, analytics logging across a recreate, and the standalone helpers; native graphics
 * mode makes bitmap pixels and compression real.
 */
package com.alteto.myhodo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EMRDetailsViewActivityCallsTest {

	static EMRDetailsViewActivity open(Intent intent) throws InterruptedException {
		return Screen.open(intent).get();
	}

	static Intent extras() {
		return Screen.extras("1", "Fever", "05-03-2024");
	}

	@Test
	public void upFinishesAndStartsTheMainScreenInANewTaskWhenOutsideTheAppsTask() throws Exception {
		EMRDetailsViewActivity screen = open(extras());
		// Without an action, Up finishes the screen and starts nothing.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// With ACTION_VIEW the screen counts as opened from outside the app's task, so Up must
		// also start MainAppActivity in a new task.
		screen = open(extras().setAction(Intent.ACTION_VIEW));
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(screen.isFinishing());
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainAppActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void eachCreateSendsAScreenViewAndStartAndStopAreReported() throws Exception {
		ActivityController<EMRDetailsViewActivity> controller = Screen.open(extras());
		// recreate() stops the first instance before creating the second, so the log must read
		// screen view, start, stop once for each instance, in that order.
		controller.recreate();
		controller.stop();
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) hits.add(item.msg);
		String view = "APP_TRACKER sends {hitType=screenview} for screen com.alteto.myhodo.EMRDetailsViewActivity";
		String start = "activity start com.alteto.myhodo.EMRDetailsViewActivity";
		String stop = "activity stop com.alteto.myhodo.EMRDetailsViewActivity";
		assertEquals(List.of(view, start, stop, view, start, stop), hits);
	}

	@Test
	public void thePublicCallsKeepTheirRules() throws Exception {
		EMRDetailsViewActivity screen = open(extras());

		Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		// A 100 by 200 source must give a 50 by 50 bitmap whose transparent corner shows the round
		// clipping while the centre keeps the source colour.
		Bitmap round = screen.getRoundedShape(source);
		assertEquals(50, round.getWidth());
		assertEquals(50, round.getHeight());
		assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
		assertEquals(Color.RED, round.getPixel(25, 25));

		assertEquals("Hb high", screen.stripHtml("<b>Hb</b> <i>high</i>"));

		String xml = "<R><E ID_PK='1'/><E ID_PK='2'/></R>";
		// With ID_PK 1 then 2 the last element wins, giving 2; a last element without the
		// attribute gives "", and no matching element or an unparsable reply gives null.
		assertEquals("2", screen.getID_PK(xml, "E", "ID_PK"));
		assertEquals("", screen.getID_PK("<R><E ID_PK='1'/><E/></R>", "E", "ID_PK"));
		assertNull(screen.getID_PK(xml, "F", "ID_PK"));
		assertNull(screen.getID_PK("<R><E", "E", "ID_PK"));

		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(connectivity, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		network(connectivity, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		// With both networks down the connection toast must appear; reset clears it so the
		// Wi-Fi-up call is checked for showing none.
		screen.isInternetOn();
		assertEquals(" Cannot connect to EMR. Please check your Internet connection", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		network(connectivity, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		screen.isInternetOn();
		assertEquals(0, ShadowToast.shownToastCount());

		SQLiteDatabase database = SQLiteDatabase.create(null);
		// Running the statement twice on one in-memory database must not fail, and a row given
		// only feed must get a non-null entry_date.
		database.execSQL(EMRDetailsViewActivity.createEMRFeedTable());
		database.execSQL(EMRDetailsViewActivity.createEMRFeedTable());
		database.execSQL("INSERT INTO emr_feed(feed) VALUES (?)", new Object[] { "<feed/>" });
		Cursor row = database.rawQuery("SELECT entry_date FROM emr_feed", null);
		assertTrue(row.moveToFirst());
		assertNotNull(row.getString(0));

		byte[] jpeg = screen.getBytesFromBitmap(source);
		// The compressed bytes are checked at their two leading bytes and must decode back to the
		// source's 100 by 200 size.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpeg[0], jpeg[1] });
		Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(100, decoded.getWidth());
		assertEquals(200, decoded.getHeight());
	}

	/**
	 * Installs a shadow NetworkInfo for the type, mapping the coarse state to its detailed state
	 * and marking it available.
	 */
	static void network(ConnectivityManager connectivity, int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}
}
