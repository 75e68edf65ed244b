package com.fenvador.mmoproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches the app's launcher activity from the manifest, then
 * this plays the game's scripts, calling a few of the activity's methods and printing what came
 * back and what the Unity stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        AmazonActivity game = (AmazonActivity) MainActivityTest.launch().get();
        System.out.println("Launched " + game.getClass().getName());

        System.out.println("getLang() -> " + game.getLang());
        System.out.println("getVersion() -> " + game.getVersion());
        game.startVungleAd();
        game.initFlurry("UA-1");
        game.logFlurryEvent("level1");
        System.out.println("analytics pages -> " + GoogleAnalyticsTracker.getInstance().pageViews);
        System.out.println("getAccounts() -> \"" + game.getAccounts() + "\"");
        game.initLeadBoltAd("leadbolt-ad");
        game.displayFullScreenAd();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("displayFullScreenAd (no video, LeadBolt ad failed) -> finishing " + game.isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
    }
}
