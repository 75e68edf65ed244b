package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenProAd;
import com.weltaren.model.WeltarenSponsoredBy;

/**
 * Sends a fetched Sponsored By object, as JSON, to the Unity object named in the call.
 */
class SponsoredByListener implements WeltarenProAd.WeltarenProAdListener {

	private final String mGameObjectName;

	SponsoredByListener(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	@Override
	public void onSponsoredByRetrieved(WeltarenSponsoredBy sponsoredBy) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onSponsoredByRetrieved", WeltarenSponsoredByUtil.deflateSponsoredByObj(sponsoredBy));
	}

	@Override
	public void onError(WeltarenError error) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onError", error.name());
	}
}
