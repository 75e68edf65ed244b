package com.weltaren;

import android.app.Activity;

import com.weltaren.model.WeltarenGetPoints;

/**
 * Remembers the last getPoints call so that points can be fetched again for the same caller when
 * the user goes back from an ad to the host app.
 */
public class WeltarenGetPointsManager {

	private static final WeltarenGetPointsManager sInstance = new WeltarenGetPointsManager();

	private String mAppId;
	private String mClientId;
	private String mSecretKey;
	private WeltarenGetPointsListener mListener;

	public static WeltarenGetPointsManager getInstance() {
		return sInstance;
	}

	public synchronized void setLastGetPointsCaller(String appId, String clientId, String secretKey,
			WeltarenGetPointsListener listener) {
		mAppId = appId;
		mClientId = clientId;
		mSecretKey = secretKey;
		mListener = listener;
	}

	/**
	 * Runs getPoints again with the last caller's arguments; nothing when getPoints was never called
	 * or is still running.
	 */
	public synchronized void runGetPointsThroughManager(Activity activity) {
		if (mListener != null && !WeltarenGetPoints.sGetPointsRunning)
			Weltaren.getPoints(activity, mAppId, mClientId, mSecretKey, mListener);
	}
}
