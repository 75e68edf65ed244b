/*
 * Parcelable rotate variant of the popup's opening animation. rotateAnimation builds the actual
 * animation from the stored screen point, and CREATOR rebuilds the instance from a parcel.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

/**
 * The popup spins once around its screen point while it grows.
 */
public class WeltarenRotateAnimation extends WeltarenAnimation {

	public WeltarenRotateAnimation(int x, int y) {
		super(x, y);
	}

	private WeltarenRotateAnimation(Parcel in) {
		super(in);
	}

	public static Animation rotateAnimation(int[] screenCoords) {
		// Passing true makes both parts share the set's interpolator, and the set's duration
		// covers both, so they end together.
		final AnimationSet set = new AnimationSet(true);
		// The point serves as an absolute pivot in pixels for the spin and, through
		// scaleAnimation, for the growth.
		set.addAnimation(new RotateAnimation(0f, 360f, Animation.ABSOLUTE, screenCoords[0], Animation.ABSOLUTE,
				screenCoords[1]));
		set.addAnimation(WeltarenScaleAnimation.scaleAnimation(screenCoords));
		set.setDuration(DURATION_MILLIS);
		return set;
	}

	public static final Creator<WeltarenRotateAnimation> CREATOR = new Creator<WeltarenRotateAnimation>() {
		@Override
		public WeltarenRotateAnimation createFromParcel(Parcel in) {
			return new WeltarenRotateAnimation(in);
		}

		@Override
		public WeltarenRotateAnimation[] newArray(int size) {
			return new WeltarenRotateAnimation[size];
		}
	};
}
