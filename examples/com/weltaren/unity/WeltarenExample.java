/*
 * Drives the Weltaren Unity bridge under Robolectric. A local server is started and its URL is put
 * in WeltarenConfig.sServerURL, and a built UnityPlayerActivity becomes
 * UnityPlayer.currentActivity before the bridge is created. After init, the test plays a player
 * completing an offer: it fetches the offer list and requests the click URL without following
 * redirects. It then calls getPoints and prints each Unity log message. The main looper is idled
 * between steps so the bridge's posted callbacks reach Unity.
 */
package com.weltaren.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenUtils;

import example.weltaren.WeltarenServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the engine for the Weltaren SDK: starts the stand-in server and an activity, calls
 * getInstance, init and getPoints on the bridge, and prints what the Unity stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class WeltarenExample {
    @Test
    public void run() throws Exception {
        WeltarenServerStandIn server = WeltarenServerStandIn.start();
        // Set before the bridge is created or init is called, so that its requests go to this
        // local server.
        WeltarenConfig.sServerURL = server.url();
        System.out.println("Weltaren stand-in server at " + server.url());
        // Assigned before getInstance, and generateClientId below also reads it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        WeltarenUnityBridge bridge = WeltarenUnityBridge.getInstance("WeltarenManager");
        System.out.println("getSdkVersion() -> " + bridge.getSdkVersion());
        bridge.init();
        idle(30);

        // The player completes an offer: its click URL is followed and the server credits it.
        String clientId = WeltarenUtils.generateClientId(UnityPlayer.currentActivity);
        // The appId 1234 in this query matches the first argument passed to getPoints below.
        try (InputStream in = new URL(server.url() + "offers?appId=1234&clientId=" + clientId).openStream()) {
            String click = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("offers").getJSONObject(0).getString("clickURL");
            HttpURLConnection c = (HttpURLConnection) new URL(click).openConnection();
            // Redirects are not followed, so the printed code and Location header belong to the
            // click URL itself.
            c.setInstanceFollowRedirects(false);
            System.out.println("Offer followed: " + click + " -> " + c.getResponseCode() + " " + c.getHeaderField("Location"));
        }
        bridge.getPoints("1234", "", "s3cr3t-1234", "PointsReceiver");
        idle(30);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        server.stop();
    }

    /**
     * Runs main-looper tasks times times with a 50 ms sleep after each, so background requests can
     * post back; idle(30) gives about 1.5 seconds.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
