package com.weltaren;

public interface WeltarenGetPointsListener {
	/**
	 * 0 when the server had none to give before the retries ran out.
	 */
	public void onPointsRetrieved(double points);

	public void onError(WeltarenError error);
}
