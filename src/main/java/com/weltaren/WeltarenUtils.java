package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.weltaren.model.WeltarenAdType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers shared by the SDK's requests and screens.
 */
public class WeltarenUtils {

	/**
	 * Screen density scale of the text and view sizes.
	 */
	public static float DP_MULTPLIER = 1f;

	/**
	 * Height of the SDK screens' top bar in pixels (see initActionBarHeight).
	 */
	public static float ACTION_BAR_HEIGHT;

	/**
	 * The screen's shorter side in pixels (see initMaxScreenPixelsForText).
	 */
	public static float MAX_SCREEN_PIXELS_FOR_TEXT;

	/**
	 * Request URL formats, relative to the server address WeltarenConfig picks (see WeltarenServer).
	 * Each starts with the app id and the client id.
	 */
	public static final String OFFERS_URL_FORMAT = "offers?appId=%s&clientId=%s";
	public static final String GET_GET_POINTS_URL_FORMAT = "points?appId=%s&clientId=%s";
	public static final String POPUP_URL_FORMAT = "popup?appId=%s&clientId=%s";
	public static final String COUNT_URL_FORMAT = "count?appId=%s&clientId=%s";
	public static final String SPONSORED_BY_URL_FORMAT = "sponsoredby?appId=%s&clientId=%s";
	/**
	 * Then the seen and not-seen ad ids ("1,2,3") and the ImpressionType name.
	 */
	public static final String IMPRESSIONS_URL_FORMAT = "impressions?appId=%s&clientId=%s&seen=%s&notSeen=%s&type=%s";
	/**
	 * Then how long the offer was open, in milliseconds.
	 */
	public static final String CLOSED_OFFER_URL_FORMAT = "closed?appId=%s&clientId=%s&openMillis=%s";

	private static final String PREFS_NAME = "weltaren";
	private static final String PREFS_CLIENT_ID_KEY = "clientId";

	/**
	 * Formats the request with the app id (or the fallback) and the client id (or the generated
	 * one), then appends each parameter that is set. A negative limit means no limit.
	 */
	public static String getFinalAdRequestUrl(Context context, String urlFormat, WeltarenAdType adType, String appId, String clientId,
			String customParams, String usrStat, String level, String advertiserId, String hash, int limit, STAGE_TEXT stageText) {
		StringBuilder url = new StringBuilder(String.format(urlFormat, Uri.encode(getAppIdIfNull(appId)),
				Uri.encode(clientId != null ? clientId : generateClientId(context))));
		appendParam(url, "adType", adType == null ? null : String.valueOf(adType.ordinal()));
		appendParam(url, "customParams", customParams);
		appendParam(url, "usrStat", usrStat);
		appendParam(url, "level", level);
		appendParam(url, "idfa", advertiserId);
		appendParam(url, "hash", hash);
		appendParam(url, "limit", limit < 0 ? null : String.valueOf(limit));
		appendParam(url, "stage", stageText == null ? null : stageText.name());
		appendParam(url, "sdkVersion", Weltaren.getVersion());
		return url.toString();
	}

	private static void appendParam(StringBuilder url, String name, String value) {
		if (value != null) {
			url.append('&').append(name).append('=').append(Uri.encode(value));
		}
	}

	/**
	 * A client id kept for this install, made once.
	 */
	public static String generateClientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String clientId = prefs.getString(PREFS_CLIENT_ID_KEY, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_CLIENT_ID_KEY, clientId).apply();
		}
		return clientId;
	}

	public static String getAppIdIfNull(String appId) {
		return TextUtils.isEmpty(appId) ? Consts.FALLBACK_APP_ID : appId;
	}

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Pixels for a fraction of the screen's shorter side, e.g. text sizes.
	 */
	public static float getScreenPercentPixels(float percent) {
		return MAX_SCREEN_PIXELS_FOR_TEXT * percent;
	}

	/**
	 * One of Configuration.SCREENLAYOUT_SIZE_*.
	 */
	public static int getDeviceScreenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Reports the ad ids ("1,2,3") that were on screen and those that were not.
	 */
	public static void reportImpressions(Context context, String appId, String clientId, String seenAdIds, String notSeenAdIds,
			com.weltaren.model.ImpressionType type) {
		WeltarenServer.doGet(context, String.format(IMPRESSIONS_URL_FORMAT, Uri.encode(getAppIdIfNull(appId)),
				Uri.encode(clientId != null ? clientId : generateClientId(context)), Uri.encode(seenAdIds), Uri.encode(notSeenAdIds), type.name()));
	}

	public static File getFile(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName);
	}

	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}

	/**
	 * Unpacks the private zip file into the private files directory (entries flattened to their
	 * names).
	 */
	public static boolean unzip(Context context, String zipFileName) {
		try (ZipInputStream zis = new ZipInputStream(context.openFileInput(zipFileName))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				if (entry.isDirectory()) continue;
				try (OutputStream out = context.openFileOutput(new File(entry.getName()).getName(), Context.MODE_PRIVATE)) {
					for (int n; (n = zis.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Display density, as DP_MULTPLIER.
	 */
	public static void initScaleFactor(Context context) {
		DP_MULTPLIER = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The theme's action bar height in pixels, else the platform default of 48dp.
	 */
	public static void initActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ACTION_BAR_HEIGHT = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
				? TypedValue.complexToDimensionPixelSize(value.data, metrics) : 48 * metrics.density;
	}

	/**
	 * Text sizes are fractions of the screen's shorter side (see getScreenPercentPixels).
	 */
	public static void initMaxScreenPixelsForText(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		MAX_SCREEN_PIXELS_FOR_TEXT = Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * True when the SDK's screen is closing, which brings the host app back.
	 */
	public static boolean isGoingBackToHostApp(Activity activity) {
		return activity.isFinishing();
	}

	/**
	 * Reports that the offer shown for openMillis milliseconds was closed.
	 */
	public static void internalClosedOffer(Context context, String appId, String clientId, long openMillis) {
		WeltarenServer.doGet(context, String.format(CLOSED_OFFER_URL_FORMAT, Uri.encode(getAppIdIfNull(appId)),
				Uri.encode(clientId != null ? clientId : generateClientId(context)), openMillis));
	}
}
