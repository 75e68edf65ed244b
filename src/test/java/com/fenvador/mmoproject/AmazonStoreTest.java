package com.fenvador.mmoproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** IAP v2 (the real appstore SDK) with no store on the device. */
@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {
    /** Idles the main looper until Unity got a message (bounded), then returns the messages. */
    static List<ShadowLog.LogItem> awaitUnity(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return ShadowLog.getLogsForTag("Unity");
    }

    @Test
    public void withNoStoreThePurchaseFails() throws Exception {
        AmazonActivity game = (AmazonActivity) MainActivityTest.launch().get();
        game.buyAmazonItem("gems", "Shop");
        // The SDK looks for the store's service for about 25 s before it answers FAILED.
        List<ShadowLog.LogItem> unity = awaitUnity(90);
        assertEquals(1, unity.size());
        assertEquals("Shop.onPurchaseFailed(gems)", unity.get(0).msg);
    }
}
