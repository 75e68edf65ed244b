package com.weltaren.view.animations;

/**
 * The animations a popup can open with.
 */
public enum AnimationType {
	SCALE, ROTATE, SIDE_SLIDE
}
