/*
 * Base Unity activity that exposes Facebook, advertising and package-info helpers, and sends
 * results back to game objects through UnityPlayer.UnitySendMessage. Each Facebook action is
 * wrapped in an OnAfterFBLogin: loginAndAction runs it at once when a session is open, or returns
 * it to be kept in onAfterFBLogin until onSessionStateChanged sees an opened state. Graph requests
 * go through MyRequestCallback, which retries failed responses before calling an error hook. The
 * fields onAfterFBLogin, callBackObjectName and leadBoltAdId are shared state: the latest call
 * that sets each one wins. showLeadBoltAd does nothing until initLeadBoltAd has stored an id.
 */
package com.brivinex.unity.test;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.widget.WebDialog;
import com.rmkjwdbsdekzy.AdController;
import com.rmkjwdbsdekzy.AdListener;
import com.rmkjwdbsdekzy.AdOptinListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vungle.sdk.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class GenericActivity extends UnityPlayerActivity {
	
	private final String SETTINGS_KEY = "fbSettingsKey"; 

	/**
	 * Static, so it is shared by every instance of the activity; it is assigned by initFacebook.
	 */
	protected static Facebook facebook;

	// The Helper object that manages the Ui and the Lifecycle Events for us
	private UiLifecycleHelper lifecycleHelper;

	/**
	 * At most one action waits for login; a new Facebook call overwrites any earlier pending
	 * action. The field is null when that action has already run.
	 */
	private OnAfterFBLogin onAfterFBLogin;

	/**
	 * Name of the game object that receives result messages; fbPost, both appRequest methods and
	 * uploadPhotoToFB overwrite it.
	 */
	private String callBackObjectName;
	
	protected Random random = new Random();
	
	public void initFacebook(String appId) {
		facebook = new Facebook(appId);
		
		Log.i("edz", "initFacebook: "+appId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper's status callback sends session changes to onSessionStateChanged, the same
		// handler that ensureOpenSession registers.
		super.onCreate(savedInstanceState);

		// Lets build the Helper with the context and the callback event
		// (defined below)
			lifecycleHelper = new UiLifecycleHelper(this,
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							onSessionStateChanged(session, state, exception);
						}
					});

		lifecycleHelper.onCreate(savedInstanceState);
	}
	
	public boolean testBi(String base64EncodedPublicKey, String signedData, String signature) {
		return Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
	}
	
	/**
	 * Builds its own controller from the given context and asks it to load a notification; it does
	 * not touch any instance state.
	 */
	public static void initLeadBoltNotification(Context ctx, String appId) {
		Log.i("edz", "static initLeadBoltNotification");
		AdController adController = new AdController(ctx, appId);
		adController.loadNotification();
	}
	
	/**
	 * Shows an opt-in through a controller for unitId; only after the user opts in is appId stored
	 * under "notifId" in the default shared preferences and the icon and notification loaded.
	 */
	public void initLeadBoltNotifs(final String appId, final String unitId) {
		
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				new AdController(GenericActivity.this.getApplicationContext(), unitId).loadOptin(GenericActivity.this, appId, new AdOptinListener() {
				  @Override
				  public void onAdOptin() {
				    Log.i("edz", "initLeadBoltNotifs");
				    PreferenceManager.getDefaultSharedPreferences(GenericActivity.this).edit().putString("notifId", appId).commit();
				    AdController adController = new AdController(getApplicationContext(), unitId);
				    adController.loadIcon();
				    initLeadBoltNotification(getApplicationContext(), appId);
				  }
				});
			}
		});
	}
	
	/**
	 * Stays null until initLeadBoltAd runs; while it is null, showLeadBoltAd does nothing.
	 */
	String leadBoltAdId;
	
	public void initLeadBoltAd(String appId) {
		Log.i("edz", "initLeadBoltAd");
		leadBoltAdId = appId;
	}
	
	public void showLeadBoltAd(boolean exit) {
		showLeadBoltAdWithId(leadBoltAdId, exit);
	}
	
	/**
	 * When exitOnDone is true, the activity finishes as soon as the ad fails, completes, closes or
	 * reports that it already completed. Load, progress, pause, resume and click events are
	 * ignored.
	 */
	private void showLeadBoltAdWithId(final String id, final boolean exitOnDone) {
		if(id != null) {
			runOnUiThread(new Thread() {
				@Override
				public void run() {
					Log.i("edz", "showLeadBoltAd");
					AdController adController = new AdController(GenericActivity.this, id, new AdListener() {
						
						@Override
						public void onAdResumed() {
						}
						
						@Override
						public void onAdProgress() {
						}
						
						@Override
						public void onAdPaused() {
						}
						
						@Override
						public void onAdLoaded() {
						}
						
						@Override
						public void onAdFailed() {
							if(exitOnDone)
								finish();
						}
						
						@Override
						public void onAdCompleted() {
							if(exitOnDone)
								finish();
						}
						
						@Override
						public void onAdClosed() {
							if(exitOnDone)
								finish();
						}
						
						@Override
						public void onAdClicked() {
						}
						
						@Override
						public void onAdAlreadyCompleted() {
							if(exitOnDone)
								finish();
						}
					});
					
					
				    adController.loadAd();
				}
			});
		}
	}
	
	/**
	 * Prefers a video ad when one is available; otherwise it shows the other ad with exit set, so
	 * the activity finishes once that ad ends.
	 */
	public void displayFullScreenAd() {
		if(VunglePub.isVideoAvailable(true)) {
			startVungleAd();
		}
		else {
			showLeadBoltAd(true);
		}
			
	}
	
	public void initVungle(String appId) {
		VunglePub.init(this, appId);
	}
	
	/**
	 * Availability is checked again on the UI thread because it can change before the posted task
	 * runs; if it is false there, nothing is shown and no message is sent.
	 */
	public void startVungleAd() {
		if(VunglePub.isVideoAvailable(true)) {
			runOnUiThread(new Thread() {
				@Override
				public void run() {
					if(VunglePub.isVideoAvailable(true)) {
						VunglePub.setBackButtonEnabled(true);
						VunglePub.displayAdvert();

					}
				}
			});
		}
		else {
			// Tells the game object "VNLUtil" that no video could be shown.
			UnityPlayer.UnitySendMessage("VNLUtil", "onNoVungleAd", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwarding the result to the active session lets a login started by ensureOpenSession
		// complete and fire its status callback.
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}
	  
	/**
	 * The Graph path is built from toId; for example, "me" gives "/me/feed". The plain
	 * MyRequestCallback only retries, and its completion and error hooks are empty.
	 */
	public void fbPost(final String toId,final  String msg, final String img, final String linkName, final String url, final String caption, final String desc, String callBackObjectName) {
		this.callBackObjectName = callBackObjectName;
		    
	    
		onAfterFBLogin = new OnAfterFBLogin(){
			@Override
			protected void doAction() {
				Bundle params = new Bundle();
			    params.putString("picture", img);
			    params.putString("caption", caption);
		        params.putString("description", desc);
		        params.putString("name", linkName);
			    params.putString("type", "photo");
		        params.putString("link", url);	        
		        params.putString("message", msg);
			    
			    Request request = new Request(Session.getActiveSession(), "/" + toId + "/feed", params, HttpMethod.POST, new MyRequestCallback());
			    request.executeAsync();
			}
		}.loginAndAction();
		    
	}

	/**
	 * invitedFriends is a comma-separated id list; for example, "12,34" becomes ["12","34"], and
	 * those ids are excluded from the recipients. Paging starts at page 0.
	 */
	public void appRequest(final String msg, final String invitedFriends, final String callBackObjectName) {
		this.callBackObjectName = callBackObjectName;
		
		getFriends(0, Arrays.asList(invitedFriends.split(",")), new GenericCallback<List<String>>() {

			@Override
			public void callback(List<String> friends) {
				// Because friends is a List, this call resolves to the private overload, which
				// opens the request dialog.
				appRequest(msg, friends, callBackObjectName);
			}
		});
	}

	/**
	 * Fetches friends ten at a time, with the offset computed from the page; page 2, for example,
	 * sends offset "20".
	 */
	private void getFriends(final int page, final List<String> invitedFriends, final GenericCallback<List<String>> callback) {
		onAfterFBLogin = new OnAfterFBLogin() {

			@Override
			protected void doAction() {
				Bundle params = new Bundle();
				params.putString("limit", "10");
				params.putString("offset", ""+page*10);
				Request request = new Request(Session.getActiveSession(), "/me/friends", params, HttpMethod.GET, new MyRequestCallback(){
					@Override
					protected void doOnError(Response response) {
						// Reads the activity field, so the message goes to whichever name was
						// stored most recently.
						UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsFailed", "");
					}
					
					@Override
					protected void doOnCompleted(Response response) {

						ObjectMapper mapper = new ObjectMapper();
						Map map;
						try {
							map = mapper.readValue(response.getGraphObject().getInnerJSONObject().toString(), Map.class);
						} catch (Exception e) {
							Log.e("edz", "getFriends: ", e);
							return;
						}

						List<String> filteredList = new ArrayList<String>();
						
						List<Map> returnedFriends = (List<Map>) map.get("data");
						for(Map<String, String> friend : returnedFriends) {
							if(!invitedFriends.contains(friend.get("id"))) {
								Log.d("edz", "add: "+friend);
								filteredList.add(friend.get("id"));
							}
							else
								Log.d("edz", "skip: "+friend);
						}

						// When every friend on the page is already invited, the method asks for
						// the next page while paging reports a next link. Otherwise it tells the
						// game that no uninvited friends remain.
						if(filteredList.size() == 0) {
							Map pagingMap = (Map<String, String>) map.get("paging");
							String next = null;
							if(pagingMap != null)
								next = (String) pagingMap.get("next");

							if(next != null) { 
								getFriends(page+1, invitedFriends, callback);
							}
							else {
								Log.d("edz", "all old friends");
								UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsNoMoreFriends", "");
							}
						}
						else {
							callback.callback(filteredList);
						}
					}
				});
				request.executeAsync();
			}
		}.loginAndAction();
	}
	
	private abstract class GenericCallback<T> {
		public abstract void callback(T t);
	}

	/**
	 * friends must be non-empty, because trimming the last comma on an empty string would fail.
	 * The getFriends path only calls back with a non-empty list. "pause" is sent before the dialog
	 * opens.
	 */
	private void appRequest(final String msg, List<String> friends, final String callBackObjectName) {
		this.callBackObjectName = callBackObjectName;

		UnityPlayer.UnitySendMessage( callBackObjectName, "pause", "");
		Bundle params = new Bundle();
		params.putString("message", msg);

		String to = "";
		for(String id : friends) {
			to += id +",";
		}
		// Drops the trailing comma; for example, ["5","7"] builds "5,7," and becomes "5,7".
		to = to.substring(0, to.length()-1);

		params.putString("to", to);
		params.putBoolean("new_style_message", true);
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values,
					FacebookException error) {
				// A cancellation and any other error both report apprequestsFailed.
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsFailed", "");
					} else {
						UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsFailed", "");
					}
				} else {
					// A request id in the result means the request was sent; the recipient ids
					// arrive under keys such as "to[0]" and "to[1]".
					final String requestId = values.getString("request");
					if (requestId != null) {
						Set<String> set = values.keySet();
						String recipients = "";
						for(Iterator<String> it = set.iterator(); it.hasNext();) {
							String key = it.next();
							if(key.startsWith("to[")) {
								String value = values.getString(key);
								recipients += value +",";
							}

						}

						// Trims the trailing comma; with no recipients the text stays "".
						if(recipients.lastIndexOf(",") > 0) {
							recipients = recipients.substring(0, recipients.length()-1);
						}

						Log.i("edz", "onComplete: "+recipients);
						UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsSuccess", recipients);
					} else {
						UnityPlayer.UnitySendMessage(callBackObjectName, "apprequestsFailed", "");
					}
				}   
			}
		}).build();
		requestsDialog.show();

	}
	
	/**
	 * The image bytes go in the "picture" parameter. The game is told of success, or of failure
	 * once the retries are used up.
	 */
	public void uploadPhotoToFB(final String desc, final byte[] data, final String callBackObjectName) {
		this.callBackObjectName = callBackObjectName;

		onAfterFBLogin = new OnAfterFBLogin() {

			@Override
			protected void doAction() {
				Bundle params = new Bundle();
				params.putByteArray("picture", data);
				params.putString("name", desc);
				Request request = new Request(Session.getActiveSession(), "/me/photos", params, HttpMethod.POST, new MyRequestCallback(){

					@Override
					public void doOnCompleted(Response response) {
						UnityPlayer.UnitySendMessage(callBackObjectName, "onAndroidPhotoComplete", "");
					}



					@Override
					protected void doOnError(Response response) {
						UnityPlayer.UnitySendMessage(callBackObjectName, "onAndroidPhotoFail", "");
					}
				});
				request.executeAsync();
			}
		}.loginAndAction();
	}

	/**
	 * Posts a custom Open Graph action whose "friend" value is a page address with the friend
	 * string appended, and marks it as explicitly shared.
	 */
	public void fbJoinForce(final String friend) {
		onAfterFBLogin = new OnAfterFBLogin(){
			@Override
			protected void doAction() {
				Bundle params = new Bundle();
				params.putString("friend", "http://game-studio.example/fbFriend.jsp?friend="+friend);
				params.putString("fb:explicitly_shared", "true");
				    
				Request request = new Request(Session.getActiveSession(), "/me/mmoproject:join_force", params, HttpMethod.POST, new MyRequestCallback());
				request.executeAsync();
			}
		}.loginAndAction();    	    		    
	}

	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {

		// Runs the pending action only on an opened state and then clears it, so a later state
		// change cannot run it twice.
		if (onAfterFBLogin != null && state.isOpened()) {
			onAfterFBLogin.doActionInUIThread();
			onAfterFBLogin = null;
		}
	}

	/**
	 * Returns true only when the active session is already open. Otherwise it starts opening a
	 * session with the login UI allowed and returns false, and the result arrives later through
	 * onSessionStateChanged.
	 */
	private boolean ensureOpenSession() {
		if (Session.getActiveSession() == null
				|| !Session.getActiveSession().isOpened()) {
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				// callback when session changes state
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					onSessionStateChanged(session, state, exception);
				}
			});
			return false;
		}
		return true;
	}

	private abstract class OnAfterFBLogin {

		// Runs the action right away when a session is open; otherwise returns
		// itself so it can run once the login completes
		public OnAfterFBLogin loginAndAction() {
			if (ensureOpenSession()) {
				doActionInUIThread();
				return null;
			} else
				return this;
		}

		/**
		 * Posts doAction to the UI thread, so dialogs and requests are built there whatever thread
		 * calls it.
		 */
		protected void doActionInUIThread() {
			runOnUiThread(new Thread() {			
				@Override
				public void run() {
					doAction();
				}
			});
		}

		protected abstract void doAction();
	}

	/**
	 * On an error response it sends the same request again with this callback. attempt goes 1 and
	 * then 2, giving two resends; at 3 it stops and calls doOnError, for three tries in all.
	 */
	private class MyRequestCallback implements Request.Callback {
		@Override
		public void onCompleted(Response response) {
			if(response.getError() != null) {
				attempt++;
				if(attempt < 3) {
					Log.e("edz", "FB Err: try"+attempt+" err: "+response.getError()+" req: "+response.getRequest());
					response.getRequest().executeAsync();
				}
				else {
					Log.e("edz", "FB Err: give up err: "+response.getError()+" req: "+response.getRequest());
					doOnError(response);
				}
			}
			else {
				doOnCompleted(response);
			}
		}

		protected void doOnCompleted(Response response) {}

		/**
		 * Counts error responses for this callback instance; it starts at 0.
		 */
		int  attempt;

		protected void doOnError(Response response) {}
	}
	/**
	 * Reads a manifest meta-data value as text. A missing key, or missing meta-data, raises an
	 * exception that is caught, and the method returns null.
	 */
	protected String getMetaData(String field) {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			return bundle.get(field).toString();
		} catch (Exception ex) {
			Log.e("edz", "can't get meta data", ex);
			return null;
		}
	}
	
	/**
	 * Returns the default locale's country code, such as "US", not a language code.
	 */
	public String getLang() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Falls back to "0" only when the package cannot be found.
	 */
	public String getVersion() {
		String version = "0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {        
		}
		return version;
	}
}
