/*
 * Holds one Volley request queue for the whole SDK and uses it to download images. getInstance
 * creates the manager on first use. downloadImageUsingVolley runs an image request and reports to
 * a VolleyImageListener. With a file name, the bitmap is written to app-private storage as PNG
 * before the listener hears of it. Weltaren.verbose decides whether failures are logged.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.OutputStream;

/**
 * The SDK's one Volley request queue.
 */
public class VolleyManager {

	private static final String TAG = "VolleyManager";

	/**
	 * Null until the first getInstance call; after that every call returns this same manager.
	 */
	private static VolleyManager sInstance;

	private final RequestQueue mRequestQueue;

	private VolleyManager(Context context) {
		// Uses the application context, so the long-lived queue keeps no reference to the caller's
		// Activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so that two threads making the first call together still create only one queue.
	 */
	public static synchronized VolleyManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyManager(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Downloads the image; with a file name it is also kept as that private file, where
	 * WeltarenAssets looks first next time.
	 */
	public void downloadImageUsingVolley(final Context context, final VolleyImageListener listener, final String url, final String fileName) {
		// A width and height of 0 make Volley decode the image at full size, without scaling it
		// down.
		mRequestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (fileName != null) {
					// MODE_PRIVATE replaces any file of that name, and try-with-resources closes
					// the stream even when compress throws.
					try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (Exception e) {
						// A failed save only logs; the listener below still gets the bitmap.
						if (Weltaren.verbose) Log.i(TAG, "Could not keep " + fileName);
					}
				}
				listener.onSuccess(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (Weltaren.verbose) Log.i(TAG, "Image failed: " + url);
				listener.onFailure();
			}
		}));
	}
}
