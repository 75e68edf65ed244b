package com.weltaren;

/**
 * SDK state shared by its screens.
 */
public class GlobalState {

	public enum InitState {
		NOT_INITIALIZED, INITIALIZING, SUCCESSFUL, FAILED
	}

	/**
	 * Set by Weltaren.init; the popups show only when it is SUCCESSFUL.
	 */
	public static InitState sInitState = InitState.NOT_INITIALIZED;

	public enum UIState {
		NOT_SHOWING_AD, SHOWING_AD
	}

	/**
	 * SHOWING_AD from starting a popup until the popup pauses.
	 */
	public static UIState sUIState = UIState.NOT_SHOWING_AD;
}
