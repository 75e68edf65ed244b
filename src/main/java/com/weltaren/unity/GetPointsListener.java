/*
 * Forwards a getPoints result to the named Unity object through UnitySendMessage. It sends either
 * the points as String.valueOf text, for example "12.0" for 12, or the error's enum name.
 */
package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;

/**
 * Sends a getPoints result to the Unity object named in the call.
 */
class GetPointsListener implements WeltarenGetPointsListener {

	private final String mGameObjectName;

	GetPointsListener(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	@Override
	public void onPointsRetrieved(double points) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onPointsRetrieved", String.valueOf(points));
	}

	@Override
	public void onError(WeltarenError error) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onError", error.name());
	}
}
