package com.calvefen.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calvefen.core.PreferenceKey;
import com.calvefen.core.PreferenceStore;
import com.calvefen.logging.EventLogger;

/**
 * Starts tracking for a key: the list of installed apps goes to the server the first time only,
 * and again after Calvefen.Key resets FTO_APPS to DS for a new publisher.
 */
public class EventTracker {
    public static void init(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        String unsent = PreferenceKey.DS.toString();
        if (preferences.matchesOrDefault(PreferenceKey.FTO_APPS, unsent, unsent)) {
            StringBuilder apps = new StringBuilder();
            for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                apps.append(apps.length() > 0 ? "," : "").append(app.packageName);
            }
            EventLogger.log(preferences, context, PreferenceKey.FTO_APPS.toString(), apps.toString());
        }
    }
}
