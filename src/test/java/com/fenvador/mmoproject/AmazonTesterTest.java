/*
 * Runs an IAP v2 purchase in sandbox mode, with the test answering for the tester app. The app is
 * made debuggable and the sandbox system property is set before launch, so the purchase goes out
 * as a started service. The test reads that intent's purchaseInput JSON, builds a SUCCESSFUL
 * purchaseOutput with the same requestId and broadcasts it. Unity should then get one message with
 * the user id, receipt id and sku joined by VNLDELIM.
 */
package com.fenvador.mmoproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** IAP v2 in sandbox mode: the test answers as the store's tester app would. */
@RunWith(RobolectricTestRunner.class)
public class AmazonTesterTest {
    @Test
    public void testerAppAnswersSuccessfulAndUnityGetsUserReceiptAndSku() throws Exception {
        // Both settings are made before the game launches, so they are in place when the purchase
        // starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowSystemProperties.override("debug.amazon.sandboxmode", "debug");
        AmazonActivity game = (AmazonActivity) MainActivityTest.launch().get();
        game.buyAmazonItem("gems", "Shop");

        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        JSONObject input = new JSONObject(asked.getStringExtra("purchaseInput"));
        assertEquals("gems", input.getString("sku"));
        // The requestId is echoed from the request, which ties this answer to the pending
        // purchase.
        String output = "{requestId:'" + input.getString("requestId") + "', userId:'u1', marketplace:'US',"
                + " purchaseStatus:'SUCCESSFUL', receipt:{receiptId:'r9', sku:'gems', itemType:'ENTITLED',"
                + " purchaseDate:'01/02/2024 10:11:12'}}";
        // The store's broadcast reaches the SDK through the receiver the manifest declares.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.inapp.purchasing.NOTIFY").putExtra("responseType", "com.amazon.testclient.iap.purchase")
                        .putExtra("purchaseOutput", output));

        // Waits up to 20 s, 200 rounds of 100 ms, for the first Unity message.
        List<ShadowLog.LogItem> unity = AmazonStoreTest.awaitUnity(20);
        assertEquals(1, unity.size());
        // User u1, receipt r9 and sku gems, in that order.
        assertEquals("Shop.onAmzPurchaseSuccessful(u1VNLDELIMr9VNLDELIMgems)", unity.get(0).msg);
    }
}
