package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Looks for known error text in rendered ad pages and reports any match to the error endpoint.
 */
public class WeltarenHtmlProcessor {
	/**
	 * <EMPTY_HTML_PAGE_ENCOUNTERED> is the suspected error reported when the processed html is empty.
	 */
	private static final String EMPTY_HTML_PAGE_ENCOUNTERED = "Ad stopped on empty HTML page.";

	/**
	 * <ERROR_SUSPECT_SERVER_REPORT_STRING> is the String to report to server when possible problems occur. Should be
	 * used in String.format manner with the suspected error in it.
	 */
	private static final String ERROR_SUSPECT_SERVER_REPORT_STRING = "Suspected problem in client processed html: %s";

	/**
	 * <SERVER_REPORT_URL> is the URL to report possible problems.<br>
	 * It should be used in String.format manner with sessionID, adID, and errorMsgEncoded respectively. <br>
	 * Note: All params passed to String.format should have benn encoded using Uri.encode .
	 */
	private static final String SERVER_REPORT_URL = WeltarenConfig.getErrorReportURL() + "sessionId=%s&adId=%s&errorMsg=%s";

	private static final String TAG = "WeltarenHtmlProcessor";
	/**
	 * <POSSIBLE_SUSPECT_PROBLEMS> is an ArrayList containing keywords and phrases to check against error.
	 */
	private static final ArrayList<String> POSSIBLE_SUSPECT_PROBLEMS = new ArrayList<String>() {
		{
			// Matched case-insensitively as substrings. The first hit in list order is reported in
			// its original casing.
			add("noads.gif");
			add("ad not available");
			add("http status 500");
			add("404 not found");
			add("We're sorry, the requested URL was not found on this server");
			add("502 bad gateway");
			add("HTTP Status 404");
		}
	};

	/**
	 * Starts processing the current screen html data to detect ad problems
	 * 
	 * @param url
	 *            is the model to retrieve both sessionID and adID from
	 */
	public static void initiateJSHTMLProccessing(WebView webView, String url) {
		// Both ids come from the click URL. If either is missing, no processing starts.
		String adId = WeltarenUtils.getKeyPairValueFromUrl(Consts.CLICK_URL_OFFER_AD_ID_KEY, url);
		String sessionId = WeltarenUtils.getKeyPairValueFromUrl(Consts.CLICK_URL_OFFER_SESSION_ID_KEY, url);

		if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(sessionId)) {
			try {
				// Relies on a JavaScript interface named HTMLOUT being registered on the WebView.
				// Ids are escaped so a quote cannot end the string literal, and any exception is
				// swallowed.
				webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','" + escapeJsString(sessionId) + "','" + escapeJsString(adId) + "');");
			} catch (Exception e) {
			}
		}
	}

	//Escapes a value so it stays inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// Backslashes must go first, or the backslash added before each quote would be doubled.
		// Example: a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Parse a detection for some common 3rd party ad problem encountered on client side, that may not happen on server.
	 * Detected problems are reported to the server.
	 * 
	 * @param htmlString
	 *            is the processed html of the webview.
	 */
	public static void parseForErrorsAndReportIfNeeded(Context context, String htmlString, String sessionID, String adID) {
		Log.d("dana", "htmlString = " + htmlString);

		// Null or empty HTML is itself reported as a suspected error.
		if (TextUtils.isEmpty(htmlString)) {
			reportSuspectedError(context, sessionID, adID, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, EMPTY_HTML_PAGE_ENCOUNTERED));
		} else {
			String suspectError = parseForErrorSuspects(htmlString);
			if (!TextUtils.isEmpty(suspectError)) {
				reportSuspectedError(context, sessionID, adID, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, suspectError));
			}
		}
	}

	private static void reportSuspectedError(Context context, String sessionID, String adID, String errorMsg) {
		// Each value is encoded separately so an ampersand in an id cannot split the query. The
		// configured base must end where parameters can follow directly.
		String finalUrl = String.format(SERVER_REPORT_URL, Uri.encode(sessionID), Uri.encode(adID), Uri.encode(errorMsg));
		if (Weltaren.verbose) {
			Log.d(TAG, "reportSuspectedError | finalUrl = " + finalUrl);
		}

		WeltarenServer.doGet(context, finalUrl, null);
	}

	/**
	 * returns the matching possible error string from the POSSIBLE_SUSPECT_PROBLEMS ArrayList, or null in case none
	 * exists
	 * 
	 * @param htmlString
	 *            the html to check
	 * @return the matching error string, or null
	 */
	private static String parseForErrorSuspects(String htmlString) {
		String errorString;
		// Lowercased once so each keyword check compares lowercase to lowercase.
		htmlString = htmlString.toLowerCase();

		for (Iterator<String> iterator = POSSIBLE_SUSPECT_PROBLEMS.iterator(); iterator.hasNext();) {
			errorString = iterator.next();
			String lowerCaseErrorString = errorString.toLowerCase();

			if (htmlString.contains(lowerCaseErrorString))
				return errorString;
		}
		return null;
	}
}
