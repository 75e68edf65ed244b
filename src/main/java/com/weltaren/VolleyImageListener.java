package com.weltaren;

import android.graphics.Bitmap;

/**
 * Hears the result of an image load, on the main thread.
 */
public interface VolleyImageListener {
	public void onSuccess(Bitmap bitmap);

	public void onFailure();
}
