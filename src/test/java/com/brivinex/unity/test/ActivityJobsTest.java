/*
 * Runs the launched main activity under Robolectric and checks its jobs: page tracking between
 * initFlurry and destroy, the exit dialog with its video ad, the rating prompt with its counter in
 * private preferences, and the getters for accounts, language, version and manifest metadata.
 * Dialog buttons are pressed through the latest alert dialog's shadow, and the main looper is
 * drained before and after so posted work runs.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvador.mmoproject.MainActivityTest;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.vungle.sdk.VunglePub;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Analytics, exitGame, askUserToRate and the getters, on the running main activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    private ActivityController<? extends Activity> controller;
    private CustomUnityActivity game;

    @Before
    public void start() throws Exception {
        // The tracker is a singleton, so its page views are cleared before each launch to keep
        // tests apart.
        GoogleAnalyticsTracker.getInstance().pageViews.clear();
        controller = MainActivityTest.launch();
        game = (CustomUnityActivity) controller.get();
    }

    private static void press(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls askUserToRate and tells whether it prompted. */
    private boolean askToRate() {
        // Counts shown dialogs before and after the call, so a prompt shows up as a rise in the
        // count.
        int shown = ShadowDialog.getShownDialogs().size();
        game.askUserToRate("market://details?id=mmo", "Rate", "Rate us?", "Later", "Never");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private int rateCount() {
        // The counter is stored under "shouldRate"; the tests read -1 after Rate or Never, and no
        // prompt follows.
        return game.getPreferences(Context.MODE_PRIVATE).getInt("shouldRate", 0);
    }

    @Test
    public void analyticsTracksPagesOnlyDuringTheSession() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // This event is logged before initFlurry, so it must not reach the tracker; only "level1"
        // does.
        game.logFlurryEvent("early");
        game.initFlurry("UA-1");
        game.logFlurryEvent("level1");
        assertEquals("UA-1", tracker.accountId);
        assertEquals(Collections.singletonList("level1"), tracker.pageViews);

        // Destroying the activity clears the tracker's account.
        controller.pause().stop().destroy();
        assertNull(tracker.accountId);
    }

    @Test
    public void exitGameYesShowsTheAdThenFinishesOnResume() throws Exception {
        game.initVungle("vungle1");
        VunglePub.setVideoAvailable(true);
        game.exitGame("Quit", "Leave the game?");
        // Declining keeps the game open, even after a pause and resume.
        press(AlertDialog.BUTTON_NEGATIVE);
        controller.pause().resume();
        assertFalse(game.isFinishing());

        game.exitGame("Quit", "Leave the game?");
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting shows one video but leaves finishing to the next resume.
        assertEquals(1, VunglePub.advertsDisplayed);
        assertFalse(game.isFinishing());
        controller.pause().resume();
        assertTrue(game.isFinishing());

        // A new launch in the same process stays open.
        assertFalse(MainActivityTest.launch().pause().resume().get().isFinishing());
    }

    @Test
    public void rateAsksAfterAskRateAfterCallsUntilYes() {
        // With ASK_RATE_AFTER at "3", the first three calls stay quiet and the fourth prompts. The
        // neutral button then leaves the counter at 4, so the next call prompts again.
        assertFalse(askToRate());
        assertFalse(askToRate());
        assertFalse(askToRate());
        assertTrue(askToRate());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(4, rateCount());

        assertTrue(askToRate());
        // Rate sets the counter to -1 and opens the market URL as an ACTION_VIEW intent.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, rateCount());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=mmo", opened.getDataString());
        assertFalse(askToRate());
    }

    @Test
    public void rateNeverStopsAsking() {
        for (int i = 0; i < 3; i++) askToRate();
        assertTrue(askToRate());
        // Never also sets -1, and later calls neither prompt nor change it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(-1, rateCount());
        assertFalse(askToRate());
        assertEquals(-1, rateCount());
    }

    @Test
    public void gettersAnswerFromTheDeviceAndManifest() {
        assertEquals("", game.getAccounts());
        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAccount(new Account("hero@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("not an email", "com.other"));
        shadowOf(accounts).addAccount(new Account("mage@example.org", "com.google"));
        // Only the two email-named com.google accounts come back, comma-joined in the order they
        // were added.
        assertEquals("hero@example.com,mage@example.org", game.getAccounts());

        assertEquals("US", game.getLang());
        assertEquals("1.0", game.getVersion());
        assertEquals("3", game.getMetaData("ASK_RATE_AFTER"));
        assertNull(game.getMetaData("NO_SUCH_KEY"));
    }
}
