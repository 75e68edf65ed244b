/*
 * Bridges a Unity game to the Kiip SDK through one shared plugin object. init posts KiipInit to
 * the UI thread, which initializes Kiip, registers for content callbacks, sets _sdkInitialized and
 * starts a session. Later calls do nothing until _sdkInitialized is set. A poptart from a session
 * start is shown at once, while one from saveMoment is kept in _localPoptart until showPoptart
 * runs. Results go to the Unity object "Kiip" unless _activity is set, in which case they are only
 * logged.
 */
package com.lorlato;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Modal;
import me.kiip.sdk.Notification;
import me.kiip.sdk.Poptart;

public class KiipPlugin implements Kiip.Callback, Kiip.OnContentListener,
		DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnClickListener,

		Notification.OnShowListener, Notification.OnDismissListener, Notification.OnClickListener,

		Modal.OnShowListener, Modal.OnDismissListener, Modal.VideoListener {
	private static final String TAG = "KiipPlugin";
	/**
	 * When set, this activity replaces UnityPlayer.currentActivity and Unity messages are logged
	 * instead of sent.
	 */
	public Activity _activity = null;
	private static KiipPlugin _instance = null;
	private boolean _sdkInitialized = false;
	private Poptart _localPoptart;

	// Singleton est.
	public static KiipPlugin instance() {
		if (_instance == null) {
			_instance = new KiipPlugin();
		}
		Log.d(TAG, "init instance()");
		return _instance;
	}

	public KiipPlugin() {

	}

	private Activity getActivity() {
		return _activity != null ? _activity : UnityPlayer.currentActivity;
	}

	/**
	 * Messages reach Unity only while _activity is null.
	 */
	private void UnitySendMessage(String go, String method, String param) {
		if (_activity == null)
			UnityPlayer.UnitySendMessage(go, method, param);
		else
			Log.i(TAG, "UnitySendMessage: " + method + ", " + param);
	}

	class KiipSessionStartCallback implements Kiip.Callback {
		@Override
		public void onFailed(Kiip instance, Exception exception) {
			UnitySendMessage("Kiip", "sessionFailedToStart", "Kiip Network Error");
		}

		@Override
		public void onFinished(Kiip instance, Poptart poptart) {
			UnitySendMessage("Kiip", "sessionStarted", "");
			showRemotePoptart(poptart);
		}
	}

	class SessionStart implements Runnable {
		@Override
		public void run() {
			Kiip.getInstance().startSession(new KiipSessionStartCallback());
		}
	}

	class ShowPoptart implements Runnable {

		private final Poptart poptart;

		ShowPoptart(Poptart poptart) {
			this.poptart = poptart;
		}

		public void run() {
			Notification notification = poptart.getNotification();
			Modal modal = poptart.getModal();

			// Tags the poptart with the hosting activity's hash code.
			poptart.setTag(getActivity().hashCode());
			poptart.setOnShowListener(KiipPlugin.this);
			poptart.setOnDismissListener(KiipPlugin.this);

			if (notification != null) {
				notification.setOnShowListener(KiipPlugin.this);
				notification.setOnClickListener(KiipPlugin.this);
				notification.setOnDismissListener(KiipPlugin.this);
			}

			if (modal != null) {
				modal.setOnShowListener(KiipPlugin.this);
				modal.setOnDismissListener(KiipPlugin.this);
				modal.setVideoListener(KiipPlugin.this);
			}

			poptart.show(getActivity(), true);
		}
	}

	/**
	 * Shows the poptart kept by onFinished, then clears it so it is shown once; does nothing if
	 * none is kept.
	 */
	public void showPoptart(){
		if(_localPoptart != null){
			showRemotePoptart(_localPoptart);
			_localPoptart = null;
		}
		
	}
	
	
	private void showRemotePoptart(Poptart poptart) {
		if (poptart == null) {
			Log.i(TAG, "null poptart. nothing to show");
			return;
		}

		getActivity().runOnUiThread(new ShowPoptart(poptart));
	}

	
	class KiipInit implements Runnable {
		private final String appKey;
		private final String appSecret;

		KiipInit(String appKey, String appSecret) {
			this.appKey = appKey;
			this.appSecret = appSecret;
		}

		public void run() {

			Kiip.init(getActivity().getApplication(), appKey, appSecret);
			Kiip.getInstance().setOnContentListener(KiipPlugin.this);
			// The flag is set before startSession, which does nothing while it is false.
			_sdkInitialized = true;
			startSession();
			Log.d(TAG, "run init()");
		}
	}

	public void init(String appKey, String appSecret) {
		getActivity().runOnUiThread(new KiipInit(appKey, appSecret));
	}

	class SessionEnd implements Runnable {
		class KiipSessionEndCallback implements Kiip.Callback {
			@Override
			public void onFailed(Kiip instance, Exception exception) {
				String errorMessage = "failed to end session: "
						+ (exception.getMessage() == null ? "Kiip Network Error" : exception.getMessage());
				Log.i(TAG, errorMessage);
			}

			@Override
			public void onFinished(Kiip instance, Poptart poptart) {
				Log.i(TAG, "session ended");
			}
		}

		@Override
		public void run() {
			Kiip.getInstance().endSession(new KiipSessionEndCallback());
		}
	}

	public void startSession() {
		if (_sdkInitialized)
			getActivity().runOnUiThread(new SessionStart());
	}

	public void endSession() {
		if (_sdkInitialized)
			getActivity().runOnUiThread(new SessionEnd());
	}

	/**
	 * Callback for saveMoment: tells Unity whether a poptart came back and keeps it, replacing any
	 * earlier unshown one.
	 */
	@Override
	public void onFinished(Kiip instance, Poptart poptart) {
		if (poptart != null)
			UnitySendMessage("Kiip", "onSaveMomentFinished", "true");
		else
			UnitySendMessage("Kiip", "onSaveMomentFinished", "false");
		_localPoptart = poptart;
		
	}

	@Override
	public void onFailed(Kiip instance, Exception exception) {
		UnitySendMessage("Kiip", "onSaveMomentFailed", "Kiip Save Moment Error");
	}

	@Override
	public void onContent(String id, int quantity, String transactionId, String signature) {
		// The fields are joined with commas, e.g. id "coins", quantity 5, "t1", "s1" gives
		// "coins,5,t1,s1".
		UnitySendMessage("Kiip", "onContent", String.format("%s,%d,%s,%s", id, quantity, transactionId, signature));
	}

	class SaveMoment implements Runnable {
		private final double value;
		private final String momentId;

		SaveMoment(double value, String momentId) {
			this.value = value;
			this.momentId = momentId;
		}

		public void run() {
			// A value of zero or below uses the overload without a value.
			if (value > 0)
				Kiip.getInstance().saveMoment(momentId, value, KiipPlugin.this);
			else
				Kiip.getInstance().saveMoment(momentId, KiipPlugin.this);
		}
	}

	/**
	 * Ignored before init has completed on the UI thread.
	 */
	public void saveMoment(String momentId, double value) {
		if (_sdkInitialized)
			getActivity().runOnUiThread(new SaveMoment(value, momentId));
	}

	/**
	 * ShowPoptart registers this object on each notification and modal; these handlers take no
	 * action.
	 */
	@Override
	public void onShow(Notification notification) {

	}

	@Override
	public void onDismiss(Notification notification) {

	}

	@Override
	public void onClick(Notification notification) {

	}

	@Override
	public void onShow(Modal modal) {

	}

	@Override
	public void onDismiss(Modal modal) {

	}

	@Override
	public void onVideoWillPlay() {

	}

	@Override
	public void onVideoStopped() {

	}

	@Override
	public void onVideoFinished() {

	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	public void setGender(String gender) {
		if (_sdkInitialized)
			Kiip.getInstance().setGender(gender);
	}

	public void setEmail(String email) {
		if (_sdkInitialized)
			Kiip.getInstance().setEmail(email);
	}

	public void setUserId(String userId) {
		if (_sdkInitialized)
			Kiip.getInstance().setUserId(userId);
	}
	
	public void setBirthday(int birthday) {
		// The argument is seconds since the epoch; multiplying by 1000L in long avoids int
		// overflow, so 946684800 becomes 946684800000 ms.
		Date date = new Date(birthday * 1000L);		
		if (_sdkInitialized)
			Kiip.getInstance().setBirthday(date);
	}

	public void setTestMode(boolean testMode) {
		if (_sdkInitialized)
			Kiip.getInstance().setTestMode(testMode);
	}
}
