/*
 * Parcelable side-slide variant of the opening animation. slideAnimation moves the view
 * horizontally, in 500 ms, from an offset equal to the point's x back to its own place.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The popup slides in sideways, starting at the x of its screen point.
 */
public class WeltarenSideSlideAnimation extends WeltarenAnimation {

	public WeltarenSideSlideAnimation(int x, int y) {
		super(x, y);
	}

	private WeltarenSideSlideAnimation(Parcel in) {
		super(in);
	}

	public static Animation slideAnimation(int[] screenCoords) {
		// Only x is used, and the vertical offset is zero at both ends. With x = 400 the view
		// starts 400 px to the right and ends where it is laid out.
		final Animation animation = new TranslateAnimation(Animation.ABSOLUTE, screenCoords[0], Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION_MILLIS);
		return animation;
	}

	public static final Creator<WeltarenSideSlideAnimation> CREATOR = new Creator<WeltarenSideSlideAnimation>() {
		@Override
		public WeltarenSideSlideAnimation createFromParcel(Parcel in) {
			return new WeltarenSideSlideAnimation(in);
		}

		@Override
		public WeltarenSideSlideAnimation[] newArray(int size) {
			return new WeltarenSideSlideAnimation[size];
		}
	};
}
