package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenCountListener;
import com.weltaren.WeltarenError;

/**
 * Sends a countOffers / countPopups result to the Unity object named in the call.
 */
class CountListener implements WeltarenCountListener {

	private final String mGameObjectName;

	CountListener(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	@Override
	public void onCountRetrieved(int count) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onCountRetrieved", String.valueOf(count));
	}

	@Override
	public void onError(WeltarenError error) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onError", error.name());
	}
}
