/*
 * Static entry point that registers an Android context, decides whether tracking is allowed and
 * starts key handling. Set stores the context and a PreferenceStore, can record the developer's
 * consent, then setUp runs the initializers, builds the DataManager and, if canTrack allows it,
 * passes a key to Key. Key then starts a KeyRunnable thread at most once until the key changes or
 * setUp runs again. All state is static and shared: context, preferences, dataManager, apiKey,
 * keyInProgress and skipInit. Key, SetParam, ShowPrivacy and the opt-in toggles read preferences,
 * so Set must come first.
 */
package com.calvefen.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calvefen.core.DataManager;
import com.calvefen.core.DmpClient;
import com.calvefen.core.PreferenceKey;
import com.calvefen.core.PreferenceStore;
import com.calvefen.core.SdkInitializer;
import com.calvefen.param.ParamKey;
import com.calvefen.logging.ErrorReporter;
import com.calvefen.logging.EventLogger;
import com.calvefen.logging.model.ErrorType;
import com.calvefen.tracking.EventTracker;
import com.calvefen.sdk.listener.DMPListener;
import com.calvefen.sdk.listener.PrivacyListener;
import com.calvefen.sdk.privacy.PrivacyPolicy;

public class Calvefen
{
	private static String apiKey;
	/**
	 * Stops Key from starting a second KeyRunnable; setUp and a key change clear it.
	 */
	private static boolean keyInProgress;
	private static PreferenceStore preferences;
	static DataManager dataManager;
	static Context context;

	/**
	 * Set by SIR and read by the next setUp, which skips ErrorReporter.init, passes the flag to
	 * DataManager and then resets it to false.
	 */
	private static boolean skipInit = false;

	public static void ActiveOptInOut()
	{
		preferences.put(PreferenceKey.OPT_IN_OUT, "true");
	}

	public static String GK()
	{
		return readKey(false);

	}

	/**
	 * True means tracking is not allowed; an unregistered SDK also reports locked.
	 */
	public static boolean IsLock()
	{
		if(!isReady())
		{
			Log.e("Calvefen","Please Register sdk width application context before using is functions. use 'Set' function to register");
			return true;
		}


		return !canTrack();
	}

	/**
	 * When unregistered, it installs the given context just long enough to evaluate, then nulls
	 * context and preferences again so isReady stays false; any exception reports unlocked
	 * (false).
	 */
	public static boolean IsLock(Context context)
	{
		try
		{
			if(isReady())
				return IsLock();
			else
			{
				initContext(context);
				boolean ret = IsLock();
				Calvefen.context = null;
				Calvefen.preferences = null;
				return ret;

			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static void Key(String apiKey)
	{
		if (context == null)
		{
			Log.e("Calvefen", "make sure you use 'Set' before calling this function");
		}
		else if(apiKey != null && !apiKey.equals(""))
		{
			// While locked the key is only stored, so setUp can later read it from ParamKey.KEY.
			if (IsLock())
			{
				preferences.put(ParamKey.KEY, apiKey);
			}
			else
			{
				// Clears data when the publisher id still equals the DP default or the stored key
				// differs; with stored "a" and new "b" data is cleared and keyInProgress reset, so
				// a new KeyRunnable starts.
				if (preferences.get(ParamKey.PUB_ID, PreferenceKey.DP).equals(PreferenceKey.DP.toString()) || !preferences.get(ParamKey.KEY).equals(apiKey))
				{
					dataManager.clear();
					keyInProgress = false;
					// FTO_APPS is marked only when a publisher id other than the DP default is
					// already stored.
					if (!preferences.get(ParamKey.PUB_ID, PreferenceKey.DP).equals(PreferenceKey.DP.toString()))
					{
						preferences.put(PreferenceKey.FTO_APPS, PreferenceKey.DS.toString());
					}

				}

				if(!keyInProgress)
				{
				keyInProgress = true;
				EventTracker.init(context);

					new Thread(new KeyRunnable(apiKey)).start();
				}
			}
		}
	}

	public static void RemoveOptInOut()
	{
		preferences.put(PreferenceKey.OPT_IN_OUT, "false");
	}

	public static void RequestDmp(DMPListener callback)
	{
		DmpClient.request(callback);
	}

	public static void SIR(boolean skipInit)
	{
		Calvefen.skipInit = skipInit;
	}

	public static boolean Set(Context aContext)
	{
		return Set(aContext, false);
	}

	public static boolean Set(Context aContext, String sendMetaData)
	{
		return Set(aContext, sendMetaData, false);
	}

	/**
	 * The override flag only changes applyPermission; the closing Set(aContext) always calls setUp
	 * with override false.
	 */
	public static boolean Set(Context aContext, String sendMetaData, boolean override)
	{
		context = aContext;

		preferences = new PreferenceStore(context);

		applyPermission(sendMetaData, override);

		return Set(aContext);
	}

	public static boolean Set(Context aContext, boolean override)
	{
		return setUp(aContext, override);
	}

	public static void SetParam(ParamKey key, String val)
	{
		preferences.put(key, val);
	}

	public static void ShowPrivacy()
	{
		ShowPrivacy(true, null);
	}

	public static void ShowPrivacy(PrivacyListener listener)
	{
		ShowPrivacy(true, listener);
	}

	public static void ShowPrivacy(Runnable okListener)
	{
		ShowPrivacy(true, okListener);
	}

	/**
	 * Does nothing before Set; otherwise sets the send-data permission to "false" before showing
	 * the policy.
	 */
	public static void ShowPrivacy(boolean hasDismiss, Object listener)
	{
		if (context != null)
		{
			preferences.put(PreferenceKey.SEND_DATA_PERMMISION, "false");

			new PrivacyPolicy(context).setCancelable(hasDismiss).show(listener);
		}
	}

	/**
	 * printableFields needs at least one element, because the first one is logged.
	 */
	public static void ShowPrivacy(final String... printableFields)
	{
		Log.d("Show Permission", printableFields[0]);
		ShowPrivacy(new PermissionRunnable(printableFields));
	}

	/**
	 * Returns the cached key unless it is empty or load is set; a missing CalvefenKey resource
	 * yields "".
	 */
	private static String readKey(boolean load)
	{
		String key = apiKey;
		if (apiKey == null || apiKey.equals("")|| load)
		{
			key = "";
			try
			{
				String packageName = context.getPackageName();
				int resId = context.getResources().getIdentifier("CalvefenKey", "string", packageName);
				key = context.getString(resId);
			}
			catch (Exception e)
			{
			}
		}

		return key;
	}

	private static void initContext(Context aContext)
	{
		context = aContext;
		preferences = new PreferenceStore(context);
	}

	/**
	 * A null sendMetaData leaves preferences unchanged. With override the developer opt-in/out
	 * logging is skipped but the value is still stored. For example, "false" logs OPT_OUT_BY_DEV
	 * and marks OPT_IN_BY_DEV with DS.
	 */
	private static void applyPermission(String sendMetaData, boolean override)
	{
		if(sendMetaData != null)
		{
			if(!override) {
				try
				{
					if (sendMetaData.equals("false")) {
						EventLogger.log(preferences, context, "OPT_OUT_BY_DEV", "1");
						preferences.put("OPT_IN_BY_DEV", PreferenceKey.DS.toString());
					}
					else {
						EventLogger.log(preferences, context, "OPT_IN_BY_DEV", "1");
						preferences.put("OPT_OUT_BY_DEV", PreferenceKey.DS.toString());
					}
				}
				catch (Exception exception) {}
			}
			try
			{
				preferences.put(PreferenceKey.SEND_DATA_PERMMISION, sendMetaData);
			}
			catch (Exception exception) {}
		}
	}

	/**
	 * Returns false for a null context or an API level at or below ICE_CREAM_SANDWICH. Failures in
	 * ErrorReporter, SdkInitializer and DmpClient are ignored, and only a DataManager failure
	 * stops setup.
	 */
	private static boolean setUp(Context aContext, boolean overrideOptIn)
	{
		if (aContext == null) {
			Log.e("Calvefen", "SET APP : no context provide");
			return false;
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.e("Calvefen", "API IS LOWER THEN " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
			return false;
		}

		try {
			if(!skipInit)
				ErrorReporter.init(aContext);
		} catch (Exception e) {
		}

		preferences = new PreferenceStore(aContext);

		try {
			SdkInitializer.init(aContext);
		} catch (Exception e) {
		}

		try {
			DmpClient.init(aContext);
		} catch (Exception e) {
		}

		context = aContext;

		try {
			dataManager = new DataManager(context, skipInit);
		} catch (Exception e) {
			return false;
		}

		keyInProgress = false;
		skipInit = false;

		// The result is both the return value and the gate for key handling.
		boolean canTrack = canTrack();

		if (canTrack) {
			// Forces a fresh read of the CalvefenKey resource instead of the cached apiKey.
			apiKey = readKey(true);
			boolean autoInit = false;
			try {
				autoInit = preferences.matchesOrDefault(PreferenceKey.OPT_IN_OUT, "true", "false");
			} catch (Exception e) {
			}
			// The stored key is used only when the resource key is empty and either override is
			// set or the OPT_IN_OUT check passes.
			if (apiKey.equals("") && (overrideOptIn || autoInit)) {
				apiKey = preferences.get(ParamKey.KEY, "");
			}
			if (!apiKey.equals("")) {
				Key(apiKey);
			}
			return true;

		}
		return canTrack;
	}

	/**
	 * A CalvefenPermission resource of "true" allows tracking unless opt-in is active; otherwise,
	 * and when the resource is missing ("false"), tracking waits for the user's consent. Any
	 * failure is reported and denies tracking.
	 */
	private static boolean canTrack()
	{
		String perString = "false";

		try {
			String packageName = context.getPackageName();
			int resId = context.getResources().getIdentifier("CalvefenPermission", "string", packageName);
			perString = context.getString(resId);
		}
		catch (Exception e) {
		}
		try
		{
			if (preferences == null)
			{
				preferences = new PreferenceStore(context);
			}
		
			// Traced: resource "true", OPT_IN_OUT "false", permission "false" gives true; resource
			// "true", OPT_IN_OUT "true" gives false unless the stored permission is anything other
			// than "false", which alone gives true.
			return (perString.equals("true") && (preferences == null || !preferences.matches(PreferenceKey.OPT_IN_OUT, "true"))) || !preferences.get(PreferenceKey.SEND_DATA_PERMMISION, "false").equals("false");
		}
		catch(Exception e)
		{
			ErrorReporter.report(context, Calvefen.class, ErrorType.GENERAL, e);
		}
		return false;
	}

	/**
	 * Both must be set; IsLock(Context) uses this to tell whether it must register temporarily.
	 */
	private static boolean isReady()
	{
		return (context != null) && (preferences != null);
	}

}
