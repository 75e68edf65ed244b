package com.weltaren.model;

/**
 * Preferred image layout of an offer, sent by the server as its ordinal.
 */
public enum WeltarenImgLayout {
	LONG, WIDE, SQUARE;

	public static boolean isValidOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < values().length;
	}

	public static WeltarenImgLayout fromOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
