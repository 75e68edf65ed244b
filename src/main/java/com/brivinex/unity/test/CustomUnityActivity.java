/*
 * Unity-facing activity that connects the game to offer walls, ads, analytics, rating prompts and
 * device accounts through public methods that Unity calls. Fields carry state between calls:
 * showTapjoyPrompt stores the Unity object that later receives point totals, the no-argument
 * showTapCatalog sets a flag that makes onResume fetch points, and exitGame sets a flag that makes
 * onResume finish the activity. The Tapjoy methods fetch the shared instance without a null check,
 * so initTapConnect must run first. Dialogs are built on the calling thread and shown through
 * runOnUiThread.
 */
package com.brivinex.unity.test;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDailyRewardAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Pattern;

public class CustomUnityActivity  extends GenericActivity {
	/**
	 * Sent to Tapjoy as the user ID before offers open; null until setPlayerName is called.
	 */
	protected String playerName;
	private int quitCount;
	/**
	 * Set by the no-argument showTapCatalog and never cleared in this class, so every later
	 * onResume requests points.
	 */
	private boolean shouldGetTapPoints;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Unity object that receives onGotTapPoints; only showTapjoyPrompt sets it.
	 */
	private String unityCallbackObjectName;
	private String successText;
	private String failText;
	private String virtualItemId;
	private boolean shouldExit;
	private static final String theKey = "no more";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void setVirtualItemId(String virtualItemId) {
		this.virtualItemId = virtualItemId;
	}
	public void initFlurry(String flurryKey) {
		// The tracker is kept so logFlurryEvent can record page views and onDestroy can stop the
		// session.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(flurryKey, 20, this);
	}

	public void logFlurryEvent(String eventName) {
		// Events logged before initFlurry are dropped.
		if(tracker != null ){
			tracker.trackPageView(eventName);
		}
	}
	//This will unlock paid actions 
	public void paidVersionStarted(){
		// The action ID is read from metadata through the inherited getMetaData.
		String paidAppActionId = getMetaData("PAID_INSTALL_ACTION_ID");
		Log.i("edz","paidVersionStarted ");
		TapjoyConnect.getTapjoyConnectInstance().enablePaidAppWithActionID(paidAppActionId);
	}

	@Override
	public void onStart() {
		Log.i("edz","onStart");
		super.onStart();
	}
	public void doKiip(String kiipKey){
	}
	@Override
	public void onStop() {
		Log.i("edz","onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i("edz","onDestroy");
		if(tracker != null){
			tracker.stopSession();
		}
		super.onDestroy();
	}

	// This creates an ad choice for the player. Yes/No.
	// There's no action on No.
	// On Yes displayFullScreenAd() is invoked and the activity
	// finishes the next time it resumes.
	public void exitGame(final String title,final String message)
	{
		// Exit is deferred: Yes sets shouldExit and shows the full-screen ad, and finish() runs on
		// a later onResume, so the ad appears first.
		final AlertDialog.Builder b = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_menu_more)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.i("edz","exitGame");
				shouldExit = true;
				displayFullScreenAd();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		// The Thread is never started; runOnUiThread only calls its run() on the UI thread, so the
		// dialog shows correctly even when Unity calls from another thread.
		runOnUiThread(new Thread() 
		{
		    @Override
		    public void run() 
		    {
		        b.show();
		    }
		});
	}
	// Complete an action in TapJoy when unity calls this method.
	public void finishedTapjoyAction(String actionId){
		Log.i("edz","finishedTapjoyAction ");
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
		Log.i("edz","finishedTapjoyAction done ");
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("edz","onResume");
		// Set by showTapCatalog(): the player's points are sent to Unity on return.
		if(shouldGetTapPoints ){
			Log.i("edz","calling getTapPoints...");
			// The total is forwarded as a string to unityCallbackObjectName, which is null if
			// showTapjoyPrompt has not run.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier(){
				@Override
				public void getUpdatePoints(String currencyName, int pointTotal) {
					notifyUnityAdPoints(String.valueOf(pointTotal));
				}
				@Override
				public void getUpdatePointsFailed(String error) {
					Log.i("edz","getUpdatePointsFailed "+error);
				}
			});
		}
		if(shouldExit){
			finish();
		}
	}
	public void initTapConnect(String appId, String appKey){
		// Connects once: when an instance already exists, the given ID and key are ignored and no
		// video notifier is attached.
		if(TapjoyConnect.getTapjoyConnectInstance() == null){
			TapjoyConnect.requestTapjoyConnect(this, appId, appKey);
			TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {

				@Override
				public void videoStart() {
					Log.i("edz","videoStart");
				}

				@Override
				public void videoComplete() {
					Log.i("edz","videoComplete");
				}

				@Override
				public void videoError(int statusCode) {
					Log.i("edz","videoError "+statusCode);
				}
			});

			TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
		}
	}
	protected void showTapCatalog(){
		shouldGetTapPoints= true;
		TapjoyConnect.getTapjoyConnectInstance().setUserID(playerName);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	public void tapjoyDailyReward(){
		// The daily reward ad is shown only after the availability request succeeds; a failure is
		// just logged.
		TapjoyConnect.getTapjoyConnectInstance().getDailyRewardAd(new TapjoyDailyRewardAdNotifier(){
			@Override
			public void getDailyRewardAdResponseFailed(int statuscode) {
				Log.i("edz","getDailyRewardAdResponseFailed "+statuscode);
			}
			@Override
			public void getDailyRewardAdResponse() {
				Log.i("edz","getDailyRewardAdResponse");
				TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
			}
		});
	}
	/**
	 * Unlike the no-argument overload, this leaves shouldGetTapPoints unchanged, so returning from
	 * these offers fetches no points unless the flag was set earlier.
	 */
	public void showTapCatalog(String currencyId) {
		TapjoyConnect.getTapjoyConnectInstance().setUserID(playerName);
		TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currencyId, true);
	}
	//Show a dialog asking the player if they want to get some free points
	//by downloading Tapjoy products.
	public void showTapjoyPrompt(final String callBackId,final String title,final String msg,final String successText,final String failText,final boolean showBuy,final boolean showFree,final String currencyId){
		// Kept in a field so notifyUnityAdPoints can reach this object after the offer wall
		// returns.
		this.unityCallbackObjectName = callBackId;
		this.successText = successText;
		this.failText = failText;
		Log.i("edz","showTapjoyAd");
		final AlertDialog.Builder b = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(msg);

		// No is always present and the dialog is not cancelable; with showBuy and showFree both
		// false, No is the only button.
		b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		if(showFree){
			b.setPositiveButton("Free", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showTapCatalog(currencyId);
				}
			});
		}
		if(showBuy){
			b.setNeutralButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Buy goes to a fixed Unity object, not to callBackId.
					UnityPlayer.UnitySendMessage("VNLUtil", "showIAB", "");
				}
			});
		}
		runOnUiThread(new Thread() 
		{
		    @Override
		    public void run() 
		    {
		        b.show();
		    }
		});
	}
	public void hideTapjoyAd(){
		Log.i("edz","hideTapjoyAd");
	}
	private void notifyUnityAdPoints(String point){
		Log.i("edz","notifyUnityAdPoints: "+ point);
		UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onGotTapPoints", point);
	}

	public void askUserToRate(String url,String title,String prompt,String rateLater,String rateNever){
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		// The count rises on every call before the threshold test: with ASK_RATE_AFTER at 3, calls
		// seeing counts 0, 1 and 2 stay silent, and the call seeing 3 and every later one show the
		// dialog until the player picks Yes or Never.
		int count = sp.getInt("shouldRate", 0);
		//-1 values indicate that the user doesn't want to be asked.
		if(count >= 0){
			final SharedPreferences.Editor editor = sp.edit();
			editor.putInt("shouldRate", count+1).commit();
			// Integer.valueOf throws NumberFormatException if the value is not an integer string;
			// a negative value turns the prompt off while the count keeps rising.
			int askRateAfter = Integer.valueOf(getMetaData("ASK_RATE_AFTER"));
			if(askRateAfter >= 0){
				if(count >= askRateAfter){
					final AlertDialog.Builder b=new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_more)
					.setTitle(title).setMessage(prompt)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Writes through the editor created before the dialog, so the -1
							// survives later calls.
							editor.putInt("shouldRate", -1).commit();
							rateNow(url);
						}
					}).setNeutralButton(rateLater, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//keep asking
						}
					}).setNegativeButton(rateNever, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							editor.putInt("shouldRate", -1).commit();
						}
					});
					runOnUiThread(new Thread() 
					{
					    @Override
					    public void run() 
					    {
					        b.show();
					    }
					});
				}
			}
		}
	}
	public String getAccounts() {
		// Collects account names that match the email pattern as a comma-separated list, for
		// example two matches give name1,name2, and an empty string when none match.
		String returnString = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				returnString+= account.name+",";
			}
		}
		// Each match appends one comma, so a comma exists only after a match and the last one is
		// trimmed.
		if(returnString.contains(",")){
			returnString = returnString.substring(0, returnString.length()-1);
		}
		return returnString;
	}
	public void rateNow(String url){
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when no installed app can handle the URI.
		startActivity(i);
	}
}
