package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.unity.WeltarenUnityBridge;
import com.weltaren.view.OfferAppDescriptionPopupActivity;

import example.weltaren.WeltarenServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SDK's calls through WeltarenUnityBridge, as the engine calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeltarenBridgeTest {
    /**
     * Counts bridge objects across all tests in this class, so each test's object name is
     * different.
     */
    private static int sObjects;
    private WeltarenServerStandIn server;
    private Activity activity;
    private String obj;
    private WeltarenUnityBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = WeltarenServerStandIn.start();
        WeltarenConfig.sServerURL = server.url();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The bridge reaches the game activity through this static, so it must be set before the
        // bridge is asked for.
        UnityPlayer.currentActivity = activity;
        obj = "Weltaren" + (++sObjects); // a new name makes the bridge take this test's activity
        bridge = WeltarenUnityBridge.getInstance(obj);
    }

    @After
    public void tearDown() {
        server.stop();
        // Weltaren.staging is static and stagingVerboseAndVersion turns it on, so it is reset here
        // to keep it from reaching later tests.
        Weltaren.staging = false;
    }

    /**
     * Gathers every message sent to the engine so far, in log order; the logs are not cleared
     * within a test, so checks use contains or startsWith.
     */
    private List<String> unity() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) msgs.add(item.msg);
        return msgs;
    }

    /** Idles the main looper until the condition holds, at most ~15 s; runDelayed also runs tasks posted for later. */
    private void await(BooleanSupplier done, boolean runDelayed) throws InterruptedException {
        // At most 1500 passes of 10 ms each, which gives the wait of about 15 s.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idle only runs tasks that are already due, so a retry posted with a delay would
            // never run without this step.
            if (runDelayed && nextDelay() > 0) shadowOf(Looper.getMainLooper()).runToNextTask();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Milliseconds until the main looper's next task, 0 when none is waiting. */
    private static long nextDelay() {
        // The shadow reports the next task's uptime; for example, 12100 ms with an uptime of 12000
        // ms gives a delay of 100.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        return next == 0 ? 0 : next - SystemClock.uptimeMillis();
    }

    private void awaitUnity(String msg) throws InterruptedException {
        await(() -> unity().contains(msg), false);
    }

    /**
     * Waits for the first message with this prefix and returns it whole, so the caller can parse
     * its argument.
     */
    private String unityMessage(String prefix) throws InterruptedException {
        await(() -> unity().stream().anyMatch(m -> m.startsWith(prefix)), false);
        return unity().stream().filter(m -> m.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void initLoadsAssetsThenTellsUnity() throws Exception {
        bridge.init();
        awaitUnity(obj + ".onInitialized()");
        assertEquals(GlobalState.InitState.SUCCESSFUL, GlobalState.sInitState);
        assertEquals(1, server.received("assets/" + WeltarenAssets.MENU_ICON_FILE_NAME).size());
        assertTrue(WeltarenAssets.getBitmapHolderFromFileName(WeltarenAssets.MENU_ICON_FILE_NAME).getBitmap() != null);
    }

    @Test
    public void initWithServerDownSendsOneError() throws Exception {
        // With the server stopped before init, the asset download fails.
        server.stop();
        bridge.init();
        awaitUnity(obj + ".onError(ERROR_ASSETS_NOT_LOADED)");
        // Idles again after a pause so that a late second onError would get the chance to arrive
        // before the count below.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unity().stream().filter(m -> m.startsWith(obj + ".onError")).count());
        assertEquals(GlobalState.InitState.FAILED, GlobalState.sInitState);
    }

    /** Follows the offer's click URL as the offer screen would, crediting its points. */
    private void followClickUrl(String clientId) throws Exception {
        JSONObject offers = new JSONObject(get(server.url() + "offers?appId=1234&clientId=" + clientId));
        HttpURLConnection c = (HttpURLConnection) new URL(offers.getJSONArray("offers").getJSONObject(0).getString("clickURL")).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void getPointsRetriesWithGrowingDelaysUntilCredited() throws Exception {
        bridge.getPoints("1234", "player-7", "s3cr3t-1234", "Points");
        // Each delay is 1.5 times the one before it: 100, then 150, then 225.
        long[] delays = {100, 150, 225};
        for (int attempt = 0; attempt < delays.length; attempt++) {
            final int sent = attempt + 1;
            // Waits until the request for this attempt has been received and its retry is already
            // scheduled on the looper.
            await(() -> server.received("points").size() == sent && nextDelay() > 0, false);
            assertEquals(delays[attempt], nextDelay());
            // The offer is credited only before the third retry runs, so the first three answers
            // carry no points and the fourth gives 50.
            if (attempt == delays.length - 1) followClickUrl("player-7");
            // Runs the scheduled retry at once, skipping its delay.
            shadowOf(Looper.getMainLooper()).runToNextTask();
        }
        awaitUnity("Points.onPointsRetrieved(50.0)");
        assertEquals(delays.length + 1, server.received("points").size());
    }

    @Test
    public void getPointsWithWrongSecretKeyIsFraud() throws Exception {
        followClickUrl("player-7");
        bridge.getPoints("1234", "player-7", "wrong-key", "Points");
        awaitUnity("Points.onError(API_ERROR_FRAUD)");
    }

    @Test
    public void getPointsStopsAtRetryLimit() throws Exception {
        bridge.getPoints("1234", "player-7", "s3cr3t-1234", "Points");
        // Passing true runs each delayed retry as it comes due, so the bridge retries until it
        // gives up and reports 0.0.
        await(() -> unity().contains("Points.onPointsRetrieved(0.0)"), true);
        // One first request plus REQUEST_MAX_RETRIES retries.
        assertEquals(WeltarenGetPoints.REQUEST_MAX_RETRIES + 1, server.received("points").size());
    }

    @Test
    public void getPointsStopsAtTimeLimit() throws Exception {
        bridge.getPoints("1234", "player-7", "s3cr3t-1234", "Points");
        // Moves the start time back past the total time limit, so the first answer without points
        // ends the polling with no retry.
        WeltarenGetPoints.sRequestStartTimeMillis -= WeltarenGetPoints.REQUEST_MAX_TOTAL_TIME_SECONDS * 1000 + 1;
        awaitUnity("Points.onPointsRetrieved(0.0)");
        assertEquals(1, server.received("points").size());
    }

    @Test
    public void getPointsEmptyStringsMeanNull() throws Exception {
        // The empty strings turn into appId "0", a generated client id and a null secret key. The
        // key shows up as the text "null" in the hash, and the result is a fraud error.
        bridge.getPoints("", "", "", "Points");
        awaitUnity("Points.onError(API_ERROR_FRAUD)");
        String clientId = WeltarenUtils.generateClientId(activity);
        assertEquals("0", server.received("points").get(0).get("appId"));
        assertEquals(clientId, server.received("points").get(0).get("clientId"));
        assertEquals(WeltarenUtils.md5("0" + clientId + "null"), server.received("points").get(0).get("hash"));
    }

    @Test
    public void countOffersAndPopupsReachNamedObject() throws Exception {
        bridge.countOffers("1234", "player-7", "", "", "", "Counter");
        awaitUnity("Counter.onCountRetrieved(6)");
        bridge.countPopups("1234", "player-7", 1, "", "", "", "PopupCounter");
        awaitUnity("PopupCounter.onCountRetrieved(1)");
        // Index 1 is the second count request, the popups one, which carries the ad type 1 that
        // was passed.
        assertEquals("1", server.received("count").get(1).get("adType"));
    }

    /**
     * Collects the text of every TextView under v, depth first in child order.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return texts;
    }

    /**
     * Returns the first TextView, depth first, whose text equals the given one, or null if none
     * does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void getSponsoredByThenShowItAndAccept() throws Exception {
        bridge.getSponsoredBy("1234", "player-7", "", "", "", "Sby", "STAGE_1");
        String msg = unityMessage("Sby.onSponsoredByRetrieved(");
        // Strips the method prefix and the trailing parenthesis, which leaves the JSON object the
        // bridge sent.
        JSONObject sby = new JSONObject(msg.substring("Sby.onSponsoredByRetrieved(".length(), msg.length() - 1));
        assertEquals(101, sby.getInt("sby_key_ad_id"));
        assertEquals("Castle Games", sby.getString("sby_key_brand_name"));
        assertEquals("Castle Builder", sby.getJSONObject("sby_key_sub_offer").getString("title"));

        // Passes back the same JSON, as the engine would pass along what it received.
        bridge.showSponsoredBy("1234", "player-7", "", "", "", sby.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(List.of("Sponsored by Castle Games", "Install Castle Builder and get a reward", "+50 coins", "No thanks")));
        // A size above zero shows that the text size was computed and set.
        assertTrue(((TextView) withText(root, "Sponsored by Castle Games")).getTextSize() > 0); // sized from the screen
        // Accepting closes the dialog and opens the offer description screen for the offer whose
        // ad id is 101.
        withText(root, "Get it").performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferAppDescriptionPopupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, ((WeltarenOffer) started.getParcelableExtra("OFFER_EXTRA")).getAdId());
    }

    @Test
    public void showSponsoredByWithEmptyJsonSendsError() {
        // No await is needed: the invalid-object error is sent before showSponsoredBy returns.
        bridge.showSponsoredBy("1234", "player-7", "", "", "", "");
        assertTrue(unity().contains(obj + ".onError(ERROR_SPONSORED_BY_OBJECT_INVALID)"));
    }

    @Test
    public void getAndShowSponsoredByShowsStagesOfferCaseInsensitively() throws Exception {
        // The stage is sent as "STAGE_2" whatever its case, and the offer that comes back is shown
        // at once with no engine message in between.
        bridge.getAndShowSponsoredBy("1234", "player-7", "", "", "", "Stage_2");
        await(() -> ShadowDialog.getLatestDialog() != null, false);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sponsored by Dragon Studio"));
        assertEquals("STAGE_2", server.received("sponsoredby").get(0).get("stage"));

        // A stage name that is not recognised leaves the stage parameter out of the request
        // entirely.
        bridge.getSponsoredBy("1234", "player-7", "", "", "", "Sby", "the second stage");
        unityMessage("Sby.onSponsoredByRetrieved(");
        assertFalse(server.received("sponsoredby").get(1).containsKey("stage"));
    }

    @Test
    public void stagingVerboseAndVersion() throws Exception {
        WeltarenConfig.sStagingServerURL = server.url();
        WeltarenConfig.sServerURL = "http://127.0.0.1:9/";
        bridge.setStaging(true);
        bridge.init();
        awaitUnity(obj + ".onInitialized()");

        bridge.setVerbose(true);
        assertTrue(Weltaren.verbose);
        assertEquals(Weltaren.getVersion(), bridge.getSdkVersion());
    }
}
