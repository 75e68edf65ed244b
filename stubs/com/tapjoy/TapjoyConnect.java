// Stand-in for the Tapjoy SDK (an ad service, not part of this project). It keeps what the game
// asked of it so a run can read it, and has no ad to show unless a test or run makes one ready
// with setDailyRewardAdReady. The player's points are 0 until a test or run awards some with
// awardTapPoints.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {
    /** Status the daily reward request fails with when no ad is ready. */
    public static final int NO_AD = 0;
    private static TapjoyConnect instance;
    private static boolean dailyRewardAdReady;

    public final String appId;
    public final String appKey;
    public TapjoyVideoNotifier videoNotifier;
    public boolean videosCached;
    public String paidAppActionId;
    public final List<String> completedActions = new ArrayList<String>();
    public String userId;
    /** Currency of the last offer wall shown; null for the default currency. */
    public String offersCurrencyId;
    public int offersShown;
    public int dailyRewardAdsShown;
    private int tapPoints;

    private TapjoyConnect(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public static void requestTapjoyConnect(Context context, String appId, String appKey) {
        instance = new TapjoyConnect(appId, appKey);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public static void setDailyRewardAdReady(boolean ready) {
        dailyRewardAdReady = ready;
    }

    public void setVideoNotifier(TapjoyVideoNotifier notifier) {
        videoNotifier = notifier;
    }

    public void cacheVideos() {
        videosCached = true;
    }

    public void enablePaidAppWithActionID(String actionId) {
        paidAppActionId = actionId;
    }

    public void actionComplete(String actionId) {
        completedActions.add(actionId);
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void showOffers() {
        offersCurrencyId = null;
        offersShown++;
    }

    public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
        offersCurrencyId = currencyId;
        offersShown++;
    }

    public void getDailyRewardAd(TapjoyDailyRewardAdNotifier notifier) {
        if (dailyRewardAdReady) {
            notifier.getDailyRewardAdResponse();
        } else {
            notifier.getDailyRewardAdResponseFailed(NO_AD);
        }
    }

    public void showDailyRewardAd() {
        dailyRewardAdsShown++;
    }

    public void awardTapPoints(int points) {
        tapPoints += points;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(offersCurrencyId, tapPoints);
    }
}
