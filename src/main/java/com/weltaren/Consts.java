package com.weltaren;

import android.text.Html;

/**
 * Contains all Weltaren SDK's Consts in one place. For providing all the SDK consts using one single file clients.
 * 
 */
public class Consts {

	/**
	 * <HTML_FOR_BEAUTIFUL_X> is used for visually best quality rendering of the X character in the code.
	 */
	public static final String HTML_FOR_BEAUTIFUL_X = Html.fromHtml("&#10006;").toString();

	/**
	 * Default App ID to provide upon Weltaren SDK initialization
	 */
	public static final String DEFAULT_APP_ID = "default";

	/**
	 * A fall back app_id in case the client has not provided ones
	 */
	public static final String FALLBACK_APP_ID = "0";

	/**
	 * This is the default loading image color. This is the pixel color RGB value and not HTML color
	 * code.
	 */
	public static final int DEFAULT_LOADING_IMAGE_COLOR = 0xff075687;

	/**
	 * <CLICK_URL_OFFER_AD_ID_KEY> is used to look and retrieve offer ID from a selected offer's click url.
	 */
	public static final String CLICK_URL_OFFER_AD_ID_KEY = "a";

	/**
	 * <CLICK_URL_OFFER_SESSION_ID_KEY> is used to look and retrieve session ID from a selected offer's click url.
	 */
	public static final String CLICK_URL_OFFER_SESSION_ID_KEY = "s";

	/**
	 * Key for an offer's preferred image layout, kept apart from the intent extra name below.
	 */
	public static final String PREFERRED_IMG_LAYOUT_KEY = "preferredImgLayout";

	public static final String IS_PREFERRED_IMG_LAYOUT_EXTRA = "IS_PREFERRED_IMG_LAYOUT_EXTRA";

	/**
	 * -1 means no preferred layout was given, so a real layout value must never be -1.
	 */
	public static final int NO_PREFERRED_IMG_LAYOUT_VALUE_IN_JSON = -1;

	/**
	 * <PERMISSION_EXTERNAL_STORAGE> is system permission string for writing to external storage
	 */
	public static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	

	/**
	 * Platform permission names, spelled exactly as Android defines them; coarse and fine are
	 * separate permissions.
	 */
	public static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
	public static final String PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";


	/**
	 * <FALLBACK_IDFA> is a fallback IDFA String to use in case the client has not provided one
	 */
	public static final String FALLBACK_IDFA = "";

	/**
	 * <SBY_DECOR_NA_STRING> is the default fall-back value for the DecorImageId String value;
	 */
	public static final String SBY_DECOR_NA_STRING = "";

	/**
	 * <SBY_DECOR_NA_INT> is the default fall-back value for the DecorImageId Integer value;
	 */
	public static final int SBY_DECOR_NA_INT = Integer.MIN_VALUE;

}
