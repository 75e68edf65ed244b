/*
 * Parcelable scale variant of the opening animation. scaleAnimation makes a 500 ms growth from
 * zero to full size in both axes, centred on the given point; the rotate variant reuses it.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The popup grows out of its screen point.
 */
public class WeltarenScaleAnimation extends WeltarenAnimation {

	public WeltarenScaleAnimation(int x, int y) {
		super(x, y);
	}

	private WeltarenScaleAnimation(Parcel in) {
		super(in);
	}

	public static Animation scaleAnimation(int[] screenCoords) {
		final Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.ABSOLUTE, screenCoords[0],
				Animation.ABSOLUTE, screenCoords[1]);
		animation.setDuration(DURATION_MILLIS);
		return animation;
	}

	/**
	 * The parcel constructor reads x then y, the same order writeToParcel writes them.
	 */
	public static final Creator<WeltarenScaleAnimation> CREATOR = new Creator<WeltarenScaleAnimation>() {
		@Override
		public WeltarenScaleAnimation createFromParcel(Parcel in) {
			return new WeltarenScaleAnimation(in);
		}

		@Override
		public WeltarenScaleAnimation[] newArray(int size) {
			return new WeltarenScaleAnimation[size];
		}
	};
}
