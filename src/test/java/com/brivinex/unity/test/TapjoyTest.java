/*
 * Drives the game activity's Tapjoy calls against a TapjoyConnect that records what it was asked:
 * the connection, paid-install and completed actions, the offer catalog, daily reward ads and a
 * three-button prompt. Each test resets the static daily-reward flag, launches the game and
 * connects with tjApp and tjKey. It then reads the fields of the process-wide instance. Prompt
 * buttons are pressed on the latest AlertDialog, with the main looper idled on both sides. Unity
 * messages and diagnostics are read from the "Unity" and "edz" log tags.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.fenvador.mmoproject.MainActivityTest;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {
    /**
     * Kept so a test can pause and resume the activity, as happens when the player returns from
     * the catalog.
     */
    private ActivityController<? extends Activity> controller;
    private CustomUnityActivity game;
    private TapjoyConnect tapjoy;

    @Before
    public void start() throws Exception {
        // The flag is static and outlives a test, so it is reset before launch and every test
        // starts with no ad ready.
        TapjoyConnect.setDailyRewardAdReady(false);
        controller = MainActivityTest.launch();
        game = (CustomUnityActivity) controller.get();
        game.initTapConnect("tjApp", "tjKey");
        // Fetched after initTapConnect, which is what creates the instance.
        tapjoy = TapjoyConnect.getTapjoyConnectInstance();
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    private void pressPromptButton(int which) {
        // The first idle lets the dialog show; the second runs the work the click handler posts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsOncePerProcessWithVideos() {
        // A second connect with other credentials is ignored, and the instance keeps tjApp.
        game.initTapConnect("otherApp", "otherKey");
        assertEquals("tjApp", TapjoyConnect.getTapjoyConnectInstance().appId);
        assertNotNull(tapjoy.videoNotifier);
        assertTrue(tapjoy.videosCached);
    }

    @Test
    public void paidVersionAndActionsReachTapjoy() {
        game.paidVersionStarted();
        // The paid version always reports the same fixed action id.
        assertEquals("paid-install-action", tapjoy.paidAppActionId);
        game.finishedTapjoyAction("level5");
        assertTrue(tapjoy.completedActions.contains("level5"));
    }

    @Test
    public void catalogIsShownForThePlayerWithOrWithoutACurrency() {
        game.setPlayerName("hero");
        game.showTapCatalog();
        assertEquals("hero", tapjoy.userId);
        // Without a currency argument the catalog opens with no currency id.
        assertNull(tapjoy.offersCurrencyId);

        game.setPlayerName("hero2");
        game.showTapCatalog("gems");
        assertEquals("hero2", tapjoy.userId);
        assertEquals("gems", tapjoy.offersCurrencyId);
    }

    @Test
    public void dailyRewardShowsTheAdOrLogsTheFailure() {
        int shown = tapjoy.dailyRewardAdsShown;
        game.tapjoyDailyReward();
        // With no ad ready, only a failure line with the NO_AD code is logged and no ad is
        // counted.
        assertTrue(logs("edz").contains("getDailyRewardAdResponseFailed " + TapjoyConnect.NO_AD));
        assertEquals(shown, tapjoy.dailyRewardAdsShown);

        TapjoyConnect.setDailyRewardAdReady(true);
        game.tapjoyDailyReward();
        assertEquals(shown + 1, tapjoy.dailyRewardAdsShown);
    }

    @Test
    public void promptFreeOpensTheCatalogBuyAsksUnityNoDoesNothing() {
        game.showTapjoyPrompt("Shop", "Points", "Get points?", "ok", "fail", true, true, "gems");
        // The positive button opens the catalog for the prompt's currency, gems.
        pressPromptButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("gems", tapjoy.offersCurrencyId);

        int offers = tapjoy.offersShown;
        game.showTapjoyPrompt("Shop", "Points", "Get points?", "ok", "fail", true, true, "gold");
        pressPromptButton(AlertDialog.BUTTON_NEUTRAL);
        game.showTapjoyPrompt("Shop", "Points", "Get points?", "ok", "fail", true, true, "gold");
        pressPromptButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("VNLUtil.showIAB()"), logs("Unity"));
        // Of the neutral and negative presses, one produces the single Unity message and neither
        // opens the catalog.
        assertEquals(offers, tapjoy.offersShown);

        game.hideTapjoyAd();
        // Hiding the ad is only logged here.
        assertTrue(logs("edz").contains("hideTapjoyAd"));
    }

    @Test
    public void pointsReachThePromptsUnityObjectAfterTheCatalog() {
        // The 25 points are awarded before the prompt names "Wallet" as the Unity object that
        // should hear about them.
        tapjoy.awardTapPoints(25);
        game.showTapjoyPrompt("Wallet", "Points", "Get points?", "ok", "fail", false, true, "gems");
        game.showTapCatalog();
        // The message is checked only after the catalog has opened and a pause and resume have
        // followed.
        controller.pause().resume();
        assertTrue(logs("Unity").contains("Wallet.onGotTapPoints(25)"));
    }
}
