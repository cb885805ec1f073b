/*
 * Inflates full_image, then passes the intent's url extra to ImageLoader for the full_image view;
 * setContentView must come first or findViewById finds nothing.
 */
package com.alteto.myhodo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.alteto.myhodo.utils.ImageLoader;

/**
 * Shows the image at the "url" extra, filling the screen.
 */
public class FullImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		new ImageLoader(this).DisplayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.full_image));
	}
}
