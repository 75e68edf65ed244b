package com.brivinex.unity.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	// When the device is booted, the LeadBolt Notifications are
	// recreated.  The callback ID parameter is read from a shared preference,
	// with a fixed fallback when none is stored.
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("edz","onReceive");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the ID stored under "notifId"; null when none was saved.
		String callbackId = prefs.getString("notifId", null);
		Log.i("edz","BootReceiver: "+callbackId);
		if(callbackId == null){
			callbackId = "YOUR_LEADBOLT_NOTIFICATION_ID";
			Log.i("edz","BootReceiver callback: "+callbackId);
		}
		// Runs with only the receiver's context, as no activity exists at boot.
		CustomUnityActivity.initLeadBoltNotification(context,callbackId);
	}
}
