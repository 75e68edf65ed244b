package com.weltaren.model;

/**
 * An offer's conversion type; the server and Unity send its ordinal.
 */
public enum WeltarenAdType {
	APP_INSTALL, VIDEO, FREE_TRIAL, REGISTRATION, PURCHASE, MOBILE_CONTENT;

	/**
	 * null for an ordinal out of range.
	 */
	public static WeltarenAdType fromOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
	}
}
