package com.weltaren.view;

import android.graphics.Bitmap;

/**
 * Holds one asset's bitmap, filled once it loads.
 */
public class BitmapHolder {

	private Bitmap mBitmap;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
