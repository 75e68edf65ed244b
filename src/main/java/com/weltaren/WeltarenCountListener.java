package com.weltaren;

/**
 * Hears how many offers (or popups of an ad type) the server has.
 */
public interface WeltarenCountListener {
	public void onCountRetrieved(int count);

	public void onError(WeltarenError error);
}
