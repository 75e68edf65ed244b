/*
 * Sends HTTP requests to the Weltaren server, first resolving each given URL through
 * WeltarenConfig.getFullURL. doGet and doGetJSON queue uncached GET requests on the shared Volley
 * queue and return at once. doGet only logs the outcome when verbose is on, while doGetJSON hands
 * the parsed JSON object or the failure to a listener. downloadFile instead blocks the calling
 * thread, copies the response body into an app-private file and reports success as a boolean.
 */
package com.weltaren;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * All requests to the Weltaren server. A URL without a scheme (the URL formats of WeltarenUtils)
 * is taken relative to the server address WeltarenConfig picks.
 */
public class WeltarenServer {

	private static final String TAG = "WeltarenServer";

	/**
	 * doGetJSON routes Volley's parsed response to finishedLoadingJSON and any VolleyError to
	 * error.
	 */
	public interface JSONTaskFinishedListener {
		/**
		 * Called on the main thread with the server's answer.
		 */
		public void finishedLoadingJSON(JSONObject json);

		public void error(Exception pException);
	}

	/**
	 * Fire-and-forget request, for reports.
	 */
	public static void doGet(Context context, String url) {
		final String fullUrl = WeltarenConfig.getFullURL(url);
		StringRequest request = new StringRequest(Request.Method.GET, fullUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (Weltaren.verbose) Log.i(TAG, "doGet done: " + fullUrl);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (Weltaren.verbose) Log.i(TAG, "doGet failed: " + fullUrl);
			}
		});
		// With caching off, the response is not stored in Volley's cache, so a later identical
		// report is not answered from it.
		request.setShouldCache(false);
		VolleyManager.getInstance(context).getRequestQueue().add(request);
	}

	public static void doGetJSON(Context context, String url, final JSONTaskFinishedListener listener) {
		final String fullUrl = WeltarenConfig.getFullURL(url);
		if (Weltaren.verbose) Log.i(TAG, "doGetJSON " + fullUrl);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, fullUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listener.finishedLoadingJSON(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.error(error);
			}
		});
		request.setShouldCache(false);
		VolleyManager.getInstance(context).getRequestQueue().add(request);
	}

	/**
	 * Blocking download of source into the app's private file destination.
	 */
	public static boolean downloadFile(Context context, String source, String destination) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(WeltarenConfig.getFullURL(source)).openConnection();
			// Any status but 200, including other 2xx codes, counts as failure, and openFileOutput
			// is never reached, so no file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = context.openFileOutput(destination, Context.MODE_PRIVATE)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream, which stops the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			return true;
		} catch (Exception e) {
			if (Weltaren.verbose) e.printStackTrace();
			return false;
		} finally {
			// This runs on every path, including the early return for a non-200 status and any
			// exception.
			if (connection != null) connection.disconnect();
		}
	}
}
