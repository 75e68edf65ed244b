/*
 * Checks the LeadBolt, boot receiver, Vungle and full-screen ad paths of the launched activity
 * against the state recorded by AdController and VunglePub. Those classes keep static fields, so
 * @Before resets them before each launch.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvador.mmoproject.MainActivityTest;
import com.rmkjwdbsdekzy.AdController;
import com.vungle.sdk.VunglePub;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** LeadBolt notifications and ad, BootReceiver, Vungle and the full-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GenericActivity game;

    @Before
    public void start() throws Exception {
        AdController.loaded.clear();
        VunglePub.appId = null;
        VunglePub.setVideoAvailable(false);
        VunglePub.advertsDisplayed = 0;
        game = (GenericActivity) MainActivityTest.launch().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void boot() {
        // Sends the boot broadcast to the application and idles the looper, so the receiver runs
        // before the asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    @Test
    public void optInStoresTheIdAndBootRecreatesTheNotification() {
        game.initLeadBoltNotifs("app7", "unit3");
        idle();
        // Accepting the opt-in stores the id under "notifId" in the default preferences and loads
        // the icon unit before the notification.
        AdController.answerOptin(true);
        assertEquals("app7", PreferenceManager.getDefaultSharedPreferences(game).getString("notifId", null));
        assertEquals(Arrays.asList("icon:unit3", "notification:app7"), AdController.loaded);

        AdController.loaded.clear();
        // After boot, only the notification is loaded again, using the stored id.
        boot();
        assertEquals(Collections.singletonList("notification:app7"), AdController.loaded);
    }

    @Test
    public void bootWithNoStoredIdUsesTheFallback() {
        boot();
        // With no stored id, the receiver uses its built-in fallback id.
        assertEquals(Collections.singletonList("notification:YOUR_LEADBOLT_NOTIFICATION_ID"), AdController.loaded);
    }

    @Test
    public void leadBoltAdEndsTheGameOnlyWithExitSet() throws Exception {
        // Before initLeadBoltAd nothing loads, even with exit requested.
        game.showLeadBoltAd(true);
        idle();
        assertTrue(AdController.loaded.isEmpty());

        game.initLeadBoltAd("ad5");
        game.showLeadBoltAd(false);
        idle();
        assertEquals(Collections.singletonList("ad:ad5"), AdController.loaded);
        assertFalse(game.isFinishing());

        // The same ad with exit set finishes the activity.
        game.showLeadBoltAd(true);
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void vungleShowsTheVideoOnlyWhenOneIsReady() {
        game.initVungle("vungle1");
        game.startVungleAd();
        idle();
        // Without a ready video nothing plays and one message goes to the "Unity" log tag. With a
        // video, the ad shows with Back enabled and no new log line.
        assertEquals("VNLUtil.onNoVungleAd()", ShadowLog.getLogsForTag("Unity").get(0).msg);

        VunglePub.setVideoAvailable(true);
        game.startVungleAd();
        idle();
        assertEquals(1, VunglePub.advertsDisplayed);
        assertTrue(VunglePub.backButtonEnabled);
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void fullScreenAdFallsBackToLeadBoltAndExits() {
        game.initVungle("vungle1");
        game.initLeadBoltAd("ad5");
        // No video is available after the reset in @Before, so the LeadBolt ad loads instead and
        // the activity finishes.
        game.displayFullScreenAd();
        idle();
        assertEquals(0, VunglePub.advertsDisplayed);
        assertEquals(Collections.singletonList("ad:ad5"), AdController.loaded);
        assertTrue(game.isFinishing());
    }
}
