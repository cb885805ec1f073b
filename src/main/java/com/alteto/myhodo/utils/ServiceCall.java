/*
 * Sends one XML POST on the AsyncTask's background thread and returns the whole reply body decoded
 * as UTF-8. The request body is written and closed before the reply is read, and the reply is
 * gathered in 4096-byte chunks until end of stream. Any failure is logged and becomes an empty
 * string, including an error status that makes getInputStream throw; Utils' parsers then reject
 * that string.
 */
package com.alteto.myhodo.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an XML request to the record server and returns the reply's body.
 * params[0] is the request, params[1] the server's URL.
 */
public class ServiceCall extends AsyncTask<String, Void, String> {

	@Override
	public String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[1]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(params[0].getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("ServiceCall", "the request to " + params[1] + " failed", e);
			return "";
		}
	}
}
