package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An opening animation handed to a popup in its intent: the type (by subclass) and the screen
 * point, in pixels, the animation starts from.
 */
public abstract class WeltarenAnimation implements Parcelable {

	protected static final long DURATION_MILLIS = 500;

	private final int[] mScreenCoords;

	protected WeltarenAnimation(int x, int y) {
		mScreenCoords = new int[] { x, y };
	}

	protected WeltarenAnimation(Parcel in) {
		this(in.readInt(), in.readInt());
	}

	public int[] getScreenCoords() {
		return mScreenCoords;
	}

	/**
	 * The animation of the given type starting at (x, y), or null without a type.
	 */
	public static WeltarenAnimation create(AnimationType type, int x, int y) {
		if (type == null)
			return null;
		switch (type) {
		case ROTATE:
			return new WeltarenRotateAnimation(x, y);
		case SIDE_SLIDE:
			return new WeltarenSideSlideAnimation(x, y);
		default:
			return new WeltarenScaleAnimation(x, y);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mScreenCoords[0]);
		dest.writeInt(mScreenCoords[1]);
	}
}
