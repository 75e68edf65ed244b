package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltaren.Consts;
import com.weltaren.WeltarenConfig;
import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.unity.WeltarenUnityBridge;

import example.weltaren.WeltarenServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The popups through WeltarenUnityBridge and the popup screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * Shared by all tests in this class so that each gets a new bridge object name.
     */
    private static int sObjects;
    private WeltarenServerStandIn server;
    private Activity game;
    private String obj;
    private WeltarenUnityBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = WeltarenServerStandIn.start();
        WeltarenConfig.sServerURL = server.url();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        obj = "Popups" + (++sObjects);
        bridge = WeltarenUnityBridge.getInstance(obj);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True once a message equal to msg has been sent to the engine, read from the "Unity" log tag.
     */
    private boolean unity(String msg) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals(msg));
    }

    /**
     * Idles the main looper in 10 ms steps for at most about 5 s, then fails if the condition
     * still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Most popup tests need a successful init first, because the popup screen reads the loaded
     * assets.
     */
    private void init() throws InterruptedException {
        bridge.init();
        await(() -> unity(obj + ".onInitialized()"));
    }

    /** Asks the bridge for a popup of the ad type; returns the intent it starts. */
    private Intent requestPopup(boolean incentivised, int adType) throws InterruptedException {
        // The two bridge calls differ in which popup activity they start:
        // OfferAppDescriptionPopupActivity for the first,
        // NonIncentivisedOfferAppDescriptionPopupActivity for the second.
        if (incentivised) bridge.showPopup("1234", "player-7", "", "", "", adType);
        else bridge.showNonIncentivisedPopup("1234", "player-7", "", "", "", adType);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Only the first popup request is checked, so each test requests at most one popup through
        // here.
        assertEquals(String.valueOf(adType), server.received("popup").get(0).get("adType"));
        return shadowOf(game).getNextStartedActivity();
    }

    private void showsOfferThenClosesOnPause(boolean incentivised, Class<?> popupClass) throws Exception {
        init();
        Intent intent = requestPopup(incentivised, 2);
        assertEquals(popupClass.getName(), intent.getComponent().getClassName());
        // The intent the bridge started is replayed here, because Robolectric records started
        // activities and does not launch them.
        ActivityController<? extends OfferAppDescriptionPopupActivity> ctl = Robolectric.buildActivity(
                popupClass.asSubclass(OfferAppDescriptionPopupActivity.class), intent).setup();
        OfferAppDescriptionPopupActivity popup = ctl.get();
        assertTrue(unity(obj + ".onShowPopup()"));
        assertEquals("Music Box", popup.mTitleTextView.getText().toString());
        assertEquals("Start a free trial", popup.mDescriptionTextView.getText().toString());
        assertEquals("120 coins", popup.mCreditsTextView.getText().toString());
        assertEquals("Free for 7 days", popup.mPriceTermTextView.getText().toString());
        // The offer and currency images load in the background, so the test waits for both
        // drawables.
        await(() -> popup.mOfferImageView.getDrawable() != null && popup.mCurrencyImageView.getDrawable() != null);
        assertEquals(1, server.received("assets/art_long.png").size()); // the offer prefers LONG
        // Pausing the popup is what sends onClosePopup.
        ctl.pause();
        assertTrue(unity(obj + ".onClosePopup()"));
    }

    @Test
    public void showPopupShowsOfferOfThatTypeAndClosesOnPause() throws Exception {
        showsOfferThenClosesOnPause(true, OfferAppDescriptionPopupActivity.class);
    }

    @Test
    public void showNonIncentivisedPopupShowsOfferOfThatTypeAndClosesOnPause() throws Exception {
        showsOfferThenClosesOnPause(false, NonIncentivisedOfferAppDescriptionPopupActivity.class);
    }

    @Test
    public void withoutSuccessfulInitPopupFinishesAtOnce() throws Exception {
        WeltarenConfig.sServerURL = "http://127.0.0.1:9/"; // no assets: init fails
        bridge.init();
        await(() -> unity(obj + ".onError(ERROR_ASSETS_NOT_LOADED)"));
        WeltarenConfig.sServerURL = server.url();
        Intent intent = requestPopup(false, 0);
        // Only create is run; the popup finishes inside onCreate when init did not succeed, yet
        // onShowPopup has been sent anyway.
        Activity popup = Robolectric.buildActivity(NonIncentivisedOfferAppDescriptionPopupActivity.class, intent).create().get();
        assertTrue(popup.isFinishing());
        assertTrue(unity(obj + ".onShowPopup()"));
    }

    /**
     * Copies the bridge's intent and adds a preferred image layout: 0 is LONG, 1 WIDE, 2 SQUARE,
     * and -1 leaves the choice to the orientation.
     */
    private OfferAppDescriptionPopupActivity popupWithLayout(Intent offerIntent, int imgLayout) {
        Intent intent = new Intent(offerIntent).putExtra(Consts.IS_PREFERRED_IMG_LAYOUT_EXTRA, imgLayout);
        return Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup().get();
    }

    @Test
    public void preferredImageLayoutElseOrientationPicksLayout() throws Exception {
        init();
        Intent intent = requestPopup(true, 0); // its offer has no preferred layout
        OfferAppDescriptionPopupActivity popup = popupWithLayout(intent, 0);
        ViewGroup.LayoutParams image = popup.mOfferImageView.getLayoutParams();
        assertEquals(LinearLayout.HORIZONTAL, popup.mContentView.getOrientation());
        // A delta of 2 allows for rounding when the sizes are computed from the screen.
        assertEquals(2 * image.width, image.height, 2); // LONG: tall image beside the texts
        image = popupWithLayout(intent, 1).mOfferImageView.getLayoutParams();
        assertEquals(image.width, 2 * image.height, 2); // WIDE
        image = popupWithLayout(intent, 2).mOfferImageView.getLayoutParams();
        assertEquals(image.width, image.height); // SQUARE
        // Without a preferred layout, the default portrait screen stacks the image above the
        // texts.
        assertEquals(LinearLayout.VERTICAL, popupWithLayout(intent, -1).mContentView.getOrientation()); // portrait

        // This popup's intent has no preferred-layout extra, so its layout follows the
        // orientation.
        ActivityController<OfferAppDescriptionPopupActivity> ctl = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup();
        LinearLayout longContent = popup.mContentView;
        // From here on the configuration is landscape, which holds for the new popups built below
        // as well.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        ctl.configurationChange(land);
        assertEquals(LinearLayout.HORIZONTAL, ctl.get().mContentView.getOrientation()); // relaid out for landscape
        // A popup with a preferred layout keeps its content view object when the configuration
        // changes.
        popup.onConfigurationChanged(land);
        assertSame(longContent, popup.mContentView); // a preferred layout stays
        assertEquals(LinearLayout.HORIZONTAL, popupWithLayout(intent, -1).mContentView.getOrientation());
        // Recreation rebuilds the popup from saved state; the title shows that the offer is still
        // read.
        ctl.recreate(); // from saved state the popup still reads its offer
        assertEquals("Castle Builder", ctl.get().mTitleTextView.getText().toString());
    }

    @Test
    public void actionButtonOpensOfferThenStoreAndPointsOnTheWayBack() throws Exception {
        init();
        // The first points round is ended at once by the time limit, so that the later 50.0 can
        // come only from a new request.
        bridge.getPoints("1234", "player-7", "s3cr3t-1234", "Points");
        WeltarenGetPoints.sRequestStartTimeMillis -= WeltarenGetPoints.REQUEST_MAX_TOTAL_TIME_SECONDS * 1000 + 1;
        await(() -> unity("Points.onPointsRetrieved(0.0)"));

        ActivityController<OfferAppDescriptionPopupActivity> ctl = Robolectric
                .buildActivity(OfferAppDescriptionPopupActivity.class, requestPopup(true, 0)).setup();
        OfferAppDescriptionPopupActivity popup = ctl.get();
        // The action button starts OfferActivity for a result.
        popup.mActionButton.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(OfferActivity.class.getName(), forResult.intent.getComponent().getClassName());

        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, forResult.intent).setup().get();
        // OfferActivity finishes on its own once it has a store link and hands that link back as
        // its result.
        await(offer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        Intent store = shadowOf(offer).getResultIntent();
        assertEquals("market://details?id=com.example.castlebuilder", store.getDataString());

        // Delivering the result makes the popup open the store link and finish.
        shadowOf(popup).receiveResult(forResult.intent, Activity.RESULT_OK, store);
        assertEquals(store.getData(), shadowOf(popup).getNextStartedActivity().getData());
        assertTrue(popup.isFinishing());
        // Leaving the popup for the store starts a new points request, which now finds the credit.
        ctl.pause().stop(); // on the way back to the game
        await(() -> unity("Points.onPointsRetrieved(50.0)"));
    }

    @Test
    public void backReportsClosedOfferWithTimeOpen() throws Exception {
        init();
        OfferAppDescriptionPopupActivity popup = Robolectric
                .buildActivity(OfferAppDescriptionPopupActivity.class, requestPopup(true, 0)).setup().get();
        // Keeps the popup open for at least 60 ms, which gives the lower bound for openMillis
        // checked below.
        Thread.sleep(60);
        popup.mCloseButton.performClick();
        assertTrue(popup.isFinishing());
        await(() -> server.received("closed").size() == 1);
        assertEquals("player-7", server.received("closed").get(0).get("clientId"));
        long openMillis = Long.parseLong(server.received("closed").get(0).get("openMillis"));
        // The upper bound of 5000 only rules out a start time taken from the wrong clock.
        assertTrue(openMillis >= 60 && openMillis < 5000);
    }
}
