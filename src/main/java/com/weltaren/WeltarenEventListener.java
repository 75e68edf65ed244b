package com.weltaren;

/**
 * The SDK's events, given to Weltaren.init.
 */
public interface WeltarenEventListener {
	public void onInitialized();

	public void onError(WeltarenError error);

	public void onShowOffers();

	public void onCloseOffers();

	public void onShowPopup();

	public void onClosePopup();
}
