// Stand-in for the Google Analytics v1 tracker (an outside analytics service). It keeps the
// session's account and the pages tracked while a session runs.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public String accountId;
    public int dispatchPeriod;
    public final List<String> pageViews = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        this.dispatchPeriod = dispatchPeriod;
    }

    public void trackPageView(String page) {
        if (accountId != null) {
            pageViews.add(page);
        }
    }

    public void stopSession() {
        accountId = null;
    }
}
