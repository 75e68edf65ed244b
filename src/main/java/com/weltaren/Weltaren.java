/*
 * Static entry point that the host app calls. init records the event listener and moves
 * GlobalState.sInitState from INITIALIZING to SUCCESSFUL or FAILED as the assets load. showPopup
 * and the count methods build an ad request URL with WeltarenUtils and fetch JSON through
 * WeltarenServer. A popup is started only after an offer has arrived; its errors go to the
 * listener stored by init, so they are dropped if init never ran. startPopup marks GlobalState as
 * SHOWING_AD; WeltarenProAd reuses it and firstOffer to open its own sub offer.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.NonIncentivisedOfferAppDescriptionPopupActivity;
import com.weltaren.view.OfferAppDescriptionPopupActivity;
import com.weltaren.view.animations.AnimationType;
import com.weltaren.view.animations.WeltarenAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's entry point.
 */
public class Weltaren {

	private static final String VERSION = "1.0.0";

	/**
	 * When true, VolleyManager logs image failures and images it could not keep.
	 */
	public static boolean verbose = false;

	/**
	 * Sends requests to WeltarenConfig's staging server instead of the production one.
	 */
	public static boolean staging = false;

	/**
	 * Stays null until init runs; every use below checks for null first.
	 */
	private static WeltarenEventListener sEventListener;

	/**
	 * Loads the assets; the listener (kept for the SDK's screens) hears onInitialized, or onError
	 * once when an asset fails.
	 */
	public static void init(Activity activity, final WeltarenEventListener listener) {
		sEventListener = listener;
		// Set before loading starts, so the guard in the callback accepts only the first result of
		// this run.
		GlobalState.sInitState = GlobalState.InitState.INITIALIZING;
		WeltarenAssets.initUsingVolley(activity, new WeltarenAssets.AssetsLoaderListener() {
			@Override
			public void finishedLoadingAssets(boolean success) {
				// Each failed asset reports false: only the first result of the run counts.
				if (GlobalState.sInitState != GlobalState.InitState.INITIALIZING) return;
				GlobalState.sInitState = success ? GlobalState.InitState.SUCCESSFUL : GlobalState.InitState.FAILED;
				// A null listener still gets sInitState updated; only the report is skipped.
				if (listener == null) return;
				if (success) listener.onInitialized();
				else listener.onError(WeltarenError.ERROR_ASSETS_NOT_LOADED);
			}
		});
	}

	public static WeltarenEventListener getEventListener() {
		return sEventListener;
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Asks the server for the points credited to this client, retrying while it answers "not yet".
	 */
	public static void getPoints(Activity activity, String appId, String clientId, String secretKey, WeltarenGetPointsListener listener) {
		// Keeps the raw appId, while the request below uses WeltarenUtils.getAppIdIfNull(appId); a
		// later repeat through the manager goes back through this method and applies that again.
		WeltarenGetPointsManager.getInstance().setLastGetPointsCaller(appId, clientId, secretKey, listener);
		WeltarenGetPoints.startGetPoints();
		WeltarenGetPoints.getPointsInternalExecute(activity, WeltarenUtils.getAppIdIfNull(appId), clientId, null, secretKey, listener);
	}

	public static void showOffers(Activity activity, String appId, String clientId, String customParams, String usrStat, String level) {
		// The extras under the keys OffersFragmentRecyclerView.newInstance uses.
		Intent intent = new Intent(activity, com.weltaren.view.OffersActivity.class);
		intent.putExtra("APP_ID_EXTRA", appId);
		intent.putExtra("CLIENT_ID_EXTRA", clientId);
		intent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
		intent.putExtra("USR_STAT_EXTRA", usrStat);
		intent.putExtra("LEVEL_EXTRA", level);
		activity.startActivity(intent);
	}

	public static void showPopup(Activity activity, AnimationType animation, String appId, String clientId, String customParams,
			String usrStat, String level, WeltarenAdType adType) {
		showPopup(activity, OfferAppDescriptionPopupActivity.class, animation, appId, clientId, customParams, usrStat, level, adType);
	}

	public static void showNonIncentivisedPopup(Activity activity, AnimationType animation, String appId, String clientId,
			String customParams, String usrStat, String level, WeltarenAdType adType) {
		showPopup(activity, NonIncentivisedOfferAppDescriptionPopupActivity.class, animation, appId, clientId, customParams, usrStat,
				level, adType);
	}

	/**
	 * Fetches one offer of adType and starts the popup with it, opening from the screen centre.
	 */
	private static void showPopup(final Activity activity, final Class<? extends Activity> popupClass, final AnimationType animation,
			final String appId, final String clientId, String customParams, String usrStat, String level, WeltarenAdType adType) {
		// Asks for one offer (the 1) of the given ad type.
		String url = WeltarenUtils.getFinalAdRequestUrl(activity, WeltarenUtils.POPUP_URL_FORMAT, adType, appId, clientId, customParams,
				usrStat, level, null, null, 1, null);
		WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				WeltarenOffer offer = firstOffer(json);
				if (offer == null) {
					// An answer with no usable first offer counts as an error, not an empty popup.
					if (sEventListener != null) sEventListener.onError(WeltarenError.API_ERROR_NO_OFFERS);
					return;
				}
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				// The animation starts from the screen centre; on a 1080 by 1920 pixel screen it
				// gets 540 and 960.
				startPopup(activity, popupClass, offer, WeltarenAnimation.create(animation, metrics.widthPixels / 2, metrics.heightPixels / 2),
						appId, clientId);
			}

			@Override
			public void error(Exception pException) {
				if (sEventListener != null) sEventListener.onError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * The first offer of a server answer, with the answer's credits names and currency image; null
	 * when it has none.
	 */
	static WeltarenOffer firstOffer(JSONObject json) {
		JSONArray offers = json.optJSONArray("offers");
		// Null when the array is missing, empty, or its first element is not an object.
		if (offers == null || offers.optJSONObject(0) == null) return null;
		// optString gives empty strings for missing credits names.
		return new WeltarenOffer(offers.optJSONObject(0), json.optString("creditsSingular"), json.optString("creditsPlural"),
				"http:" + json.optString("creditsUrlImg"));
	}

	static void startPopup(Activity activity, Class<? extends Activity> popupClass, WeltarenOffer offer, WeltarenAnimation animation,
			String appId, String clientId) {
		Intent intent = new Intent(activity, popupClass);
		// The offer and animation travel as extras, so the popup receives its own copies rather
		// than these objects; the animation may be null, as WeltarenProAd passes.
		intent.putExtra("OFFER_EXTRA", offer);
		intent.putExtra("ANIMATION_EXTRA", animation);
		intent.putExtra(OfferAppDescriptionPopupActivity.APP_ID_EXTRA, appId);
		intent.putExtra(OfferAppDescriptionPopupActivity.CLIENT_ID_EXTRA, clientId);
		intent.putExtra(Consts.IS_PREFERRED_IMG_LAYOUT_EXTRA, offer.getPreferredImage());
		// Set before the activity starts.
		GlobalState.sUIState = GlobalState.UIState.SHOWING_AD;
		activity.startActivity(intent);
	}

	public static void countOffers(Activity activity, String appId, String clientId, String customParams, String usrStat, String level,
			WeltarenCountListener listener) {
		// A null ad type requests the count of all offers.
		count(activity, null, appId, clientId, customParams, usrStat, level, listener);
	}

	public static void countPopups(Activity activity, WeltarenAdType adType, String appId, String clientId, String customParams,
			String usrStat, String level, WeltarenCountListener listener) {
		count(activity, adType, appId, clientId, customParams, usrStat, level, listener);
	}

	private static void count(Activity activity, WeltarenAdType adType, String appId, String clientId, String customParams, String usrStat,
			String level, final WeltarenCountListener listener) {
		String url = WeltarenUtils.getFinalAdRequestUrl(activity, WeltarenUtils.COUNT_URL_FORMAT, adType, appId, clientId, customParams,
				usrStat, level, null, null, -1, null);
		WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				// optInt yields 0 when "count" is missing, so a malformed answer reads as zero
				// offers.
				listener.onCountRetrieved(json.optInt("count"));
			}

			@Override
			public void error(Exception pException) {
				// The listener is called without a null check, so callers must pass one.
				listener.onError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * Each call returns a new, unconfigured ad; its setters must be called before get or
	 * getAndShow.
	 */
	public static WeltarenProAd getWeltarenPro(Activity activity, String appId) {
		return new WeltarenProAd(activity, appId);
	}
}
