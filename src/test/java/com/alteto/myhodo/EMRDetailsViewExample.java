/*
 * Starts a RecordServer on stubs/records and opens the screen through Screen.open with extras
 * taken from system properties. It then idles the main looper so images can arrive, prints the
 * title and every non-empty visible text, and renders the whole scrolled content to a PNG. The
 * finally block stops the server even when a step throws.
 */
package com.alteto.myhodo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import recordserver.RecordServer;

/**
 * The start command (see README): the record server on stubs/records, and the screen opened on
 * -DStateID, -Dchiefcomplaint_name and -Dchiefcomplaint_date. It prints every visible text and
 * writes the screen to target/emr-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EMRDetailsViewExample {

	@Test
	public void show() throws Exception {
		RecordServer server = new RecordServer(new File("stubs/records"), Screen.KEY, Screen.PORT);
		try {
			// Each property falls back to state 1 with a Fever complaint when it isn't given.
			EMRDetailsViewActivity activity = Screen.open(Screen.extras(System.getProperty("StateID", "1"),
					System.getProperty("chiefcomplaint_name", "Fever"), System.getProperty("chiefcomplaint_date", "05-03-2024"))).get();
			// Lets the images that were asked for load from the record server.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println(activity.getActionBar().getTitle());
			View content = activity.findViewById(android.R.id.content);
			List<String> texts = new ArrayList<String>();
			Screen.collect(content, texts);
			for (String text : texts) {
				if (!text.isEmpty()) System.out.println(text);
			}
			// Re-measures the content's first child at the content's exact width and an
			// unspecified height, so the bitmap covers everything that would scroll, not only the
			// visible window.
			View scrolled = ((ViewGroup) content).getChildAt(0);
			scrolled.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			scrolled.layout(0, 0, scrolled.getMeasuredWidth(), scrolled.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(scrolled.getMeasuredWidth(), scrolled.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			scrolled.draw(new Canvas(bitmap));
			// FileOutputStream throws if target doesn't exist, so the build directory must already
			// be there.
			File png = new File("target/emr-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
