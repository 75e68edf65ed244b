/*
 * Says where the SDK sends its requests and which asset files it downloads. getServerURL reads
 * Weltaren.staging each time it is called, so changing that flag affects the very next request.
 * getFullURL and getAssetsURL build on the chosen address, and both rely on it ending in "/".
 * getAssetList names every asset file WeltarenAssets must fetch, using the file-name constants
 * declared there.
 */
package com.weltaren;

import java.util.Arrays;
import java.util.List;

/**
 * Where the Weltaren server is and which assets the SDK needs. The host app sets the two server
 * addresses (each ending in "/"); Weltaren.staging picks one.
 */
public class WeltarenConfig {

	/**
	 * Public and mutable, so the host app can replace it before its first request.
	 */
	public static String sServerURL = "http://127.0.0.1:8380/";
	public static String sStagingServerURL = "http://127.0.0.1:8381/";

	public static String getServerURL() {
		return Weltaren.staging ? sStagingServerURL : sServerURL;
	}

	/**
	 * A URL without a scheme is taken relative to the server address.
	 */
	public static String getFullURL(String url) {
		// For example, "img/a.png" becomes the server address followed by "img/a.png", while any
		// string containing "://" is returned unchanged; a null url throws.
		return url.contains("://") ? url : getServerURL() + url;
	}

	public static String getAssetsURL() {
		// The assets folder of whichever server is current.
		return getServerURL() + "assets/";
	}

	public static List<String> getAssetList() {
		// Arrays.asList builds a new fixed-size list on each call; adding to it or removing from
		// it throws UnsupportedOperationException.
		return Arrays.asList(WeltarenAssets.LOADING_ICON_FILE_NAME, WeltarenAssets.CLOSE_ICON_FILE_NAME,
				WeltarenAssets.SUPPORT_IDLE_ICON_FILE_NAME, WeltarenAssets.SUPPORT_PRESSED_ICON_FILE_NAME,
				WeltarenAssets.OFFERS_IDLE_ICON_FILE_NAME, WeltarenAssets.OFFERS_PRESSED_ICON_FILE_NAME,
				WeltarenAssets.OFFERS_FILTER_ICON_IDLE_FILE_NAME, WeltarenAssets.OFFERS_FILTER_ICON_PRESSED_FILE_NAME,
				WeltarenAssets.OFFERS_FILTER_ALL_ICON_FILE_NAME, WeltarenAssets.OFFERS_FILTER_APPS_ICON_FILE_NAME,
				WeltarenAssets.OFFERS_FILTER_VIDEOS_ICON_FILE_NAME, WeltarenAssets.MENU_ICON_FILE_NAME,
				WeltarenAssets.TERMS_IDLE_ICON_FILE_NAME, WeltarenAssets.TERMS_PRESSED_ICON_FILE_NAME,
				WeltarenAssets.MENU_ICON_LOGO_FILE_NAME, WeltarenAssets.MENU_ICON_PRIVACY_IDLE_FILE_NAME,
				WeltarenAssets.MENU_ICON_PRIVACY_PRESSED_FILE_NAME, WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME,
				WeltarenAssets.OFFER_SMS_ICON_FILE_NAME, WeltarenAssets.OFFER_VIDEO_ICON_FILE_NAME,
				WeltarenAssets.OFFER_DOLLAR_ICON_FILE_NAME, WeltarenAssets.OFFER_GOOGLE_PLAY_ICON_FILE_NAME,
				WeltarenAssets.OFFER_STAR_FULL_ICON_FILE_NAME, WeltarenAssets.OFFER_STAR_EMPTY_ICON_FILE_NAME,
				WeltarenAssets.OFFER_ACCUMULATION_ICON_FILE_NAME, WeltarenAssets.SBY_PLAY_ICON_FILE_NAME,
				WeltarenAssets.SBY_DOWNLOAD_ICON_FILE_NAME);
	}
}
