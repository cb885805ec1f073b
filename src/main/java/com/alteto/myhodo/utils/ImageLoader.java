/*
 * Thin wrapper over UrlImageViewHelper: the constructor keeps nothing, and DisplayImage passes
 * view and URL straight through, leaving download and caching to the library.
 */
package com.alteto.myhodo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Loads an image from its URL into an ImageView, through UrlImageViewHelper's cache.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
		// UrlImageViewHelper takes the context from each ImageView.
	}

	public void DisplayImage(String url, ImageView imageView) {
		UrlImageViewHelper.setUrlDrawable(imageView, url);
	}
}
