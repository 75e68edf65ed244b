/*
 * Each test starts the local server, points WeltarenConfig at it, builds a Unity activity and a
 * bridge under a new object name, and waits for onInitialized. open calls showOffers, takes the
 * OffersActivity intent the bridge started and builds the activity from it, then waits until the
 * wall reports onShowOffers or onError to Unity. Views are found by walking the decor view, and
 * server.received lists the query values each endpoint got, so tests check both the screen and the
 * requests. The app ids 1234, 4040, 9999 and 2020 select server answers for a normal wall, no
 * offers, a failing request and an accumulation balance.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltaren.unity.WeltarenUnityBridge;
import com.weltaren.view.MenuFragment;
import com.weltaren.view.OfferActivity;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.OffersActivity;
import com.weltaren.view.OffersFragmentRecyclerView;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;
import com.weltaren.view.WeltarenProgressBar;

import example.weltaren.WeltarenServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The offer wall opened through WeltarenUnityBridge.showOffers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * Counts objects across tests so each test uses its own Unity object name, and the waits match
     * only that test's messages.
     */
    private static int sObjects;
    private WeltarenServerStandIn server;
    private String obj;
    private WeltarenUnityBridge bridge;
    private ActivityController<OffersActivity> wall;

    @Before
    public void setUp() throws Exception {
        server = WeltarenServerStandIn.start();
        // Set before init so every request goes to the local server.
        WeltarenConfig.sServerURL = server.url();
        // The bridge starts the wall from UnityPlayer.currentActivity, where open looks for the
        // started intent, so it must be set first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        obj = "Wall" + (++sObjects);
        bridge = WeltarenUnityBridge.getInstance(obj);
        bridge.init();
        await(() -> unity().contains(obj + ".onInitialized()"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> unity() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) msgs.add(item.msg);
        return msgs;
    }

    /** Idles the main looper and its frames until done, at most ~5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 20 ms and sleeps 10 ms for background requests,
        // up to 500 rounds; the assertion then fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
        // A further 100 ms lets layout and work posted after the condition settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The engine calls showOffers; the started wall runs until its first answer. */
    private OffersActivity open(String appId) throws Exception {
        // Only the app id and player id are set; the last three arguments are empty.
        bridge.showOffers(appId, "player-7", "", "", "");
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
        wall = Robolectric.buildActivity(OffersActivity.class, intent).setup();
        // Either callback ends the wait, so error cases also return the activity.
        await(() -> unity().stream().anyMatch(m -> m.startsWith(obj + ".onShowOffers") || m.startsWith(obj + ".onError")));
        return wall.get();
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        // Depth-first with the parent before its children, so get(0) is the first match in layout
        // order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    private static WeltarenRecyclerViewStaggeredGridView grid(Activity a) {
        return find(a.getWindow().getDecorView(), WeltarenRecyclerViewStaggeredGridView.class).get(0);
    }

    private static OffersFragmentRecyclerView fragment(OffersActivity a) {
        // The wall's fragment is found by its tag, OfferwallTag.
        return (OffersFragmentRecyclerView) a.getSupportFragmentManager().findFragmentByTag("OfferwallTag");
    }

    private static TextView withText(Activity a, String text) {
        // Returns the first TextView whose text matches exactly, or null.
        for (TextView t : find(a.getWindow().getDecorView(), TextView.class)) if (text.equals(t.getText().toString())) return t;
        return null;
    }

    @Test
    public void showOffersLoadsGridByOrientationAndRebuildsOnRotation() throws Exception {
        OffersActivity a = open("1234");
        assertTrue(unity().contains(obj + ".onShowOffers()"));
        // The player id passed to showOffers is sent as clientId.
        assertEquals("player-7", server.received("offers").get(0).get("clientId"));
        WeltarenRecyclerViewStaggeredGridView grid = grid(a);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Portrait gives two columns; after rotation to landscape the test expects four.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The reward text is the second child of the first item's third child.
        assertEquals("+50 coins", ((TextView) ((ViewGroup) find(grid, OfferItemView.class).get(0).getChildAt(2)).getChildAt(1)).getText().toString());
        View top = a.findViewById(48525);
        assertNotNull(((ImageView) ((ViewGroup) top).getChildAt(0)).getDrawable()); // menu icon from the assets
        assertEquals(View.GONE, a.findViewById(48527).getVisibility()); // no accumulation

        // Switching to landscape qualifiers and calling configurationChange applies a rotation to
        // the running wall.
        RuntimeEnvironment.setQualifiers("+land");
        wall.configurationChange();
        await(() -> ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount() == 4);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The rotation made no new request.
        assertEquals(1, server.received("offers").size()); // from the stored response
    }

    @Test
    public void noOffersShowsTextAndErrorThenClosing() throws Exception {
        OffersActivity a = open("4040");
        assertTrue(unity().contains(obj + ".onError(API_ERROR_NO_OFFERS)"));
        assertEquals(View.VISIBLE, withText(a, "No offers available right now").getVisibility());
        // The grid is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, grid(a).getVisibility());
        a.finish();
        // onCloseOffers is sent when the finishing activity pauses.
        wall.pause();
        assertTrue(unity().contains(obj + ".onCloseOffers()"));
    }

    @Test
    public void failingUrlRetriesOnceWithFallbackThenServerError() throws Exception {
        OffersActivity a = open("9999");
        List<Map<String, String>> asked = server.received("offers");
        // The request with appId 9999 fails, and exactly one retry follows, with appId 0 and the
        // generated client id in place of the player id.
        assertEquals(2, asked.size());
        assertEquals("9999", asked.get(0).get("appId"));
        assertEquals("0", asked.get(1).get("appId"));
        assertEquals(WeltarenUtils.generateClientId(a), asked.get(1).get("clientId"));
        // The retry's answer fills the grid with six offers.
        assertEquals(6, grid(a).getAdapter().getItemCount());

        server.stop();
        // With the server stopped, refresh reports API_ERROR_SERVER and shows the no-offers text
        // again.
        fragment(a).refresh();
        await(() -> unity().contains(obj + ".onError(API_ERROR_SERVER)"));
        assertEquals(View.VISIBLE, withText(a, "No offers available right now").getVisibility());
    }

    @Test
    public void accumulationShowsProgressOfBalance() throws Exception {
        OffersActivity a = open("2020");
        assertEquals(View.VISIBLE, a.findViewById(48527).getVisibility());
        // 250.7 % 100 gives 50.7, which the progress bar holds as 50.
        assertEquals(50, ((WeltarenProgressBar) a.findViewById(48526)).getProgress()); // 250.7 % 100
        assertEquals("Collect 100 coins to open the next chest", ((TextView) a.findViewById(48528)).getText().toString());
    }

    @Test
    public void impressionsReportedOnPause() throws Exception {
        open("1234");
        wall.pause(); // 101, 102 fully on screen; 103, 104 less than 60%; 105, 106 below
        // The report is sent on pause but may arrive later, so the test waits for it.
        await(() -> server.received("impressions").size() == 1);
        Map<String, String> report = server.received("impressions").get(0);
        assertEquals("101,102", report.get("seen"));
        assertEquals("103,104,105,106", report.get("notSeen"));
        // The type field marks the report as coming from the offer wall.
        assertEquals("OFFERWALL", report.get("type"));
    }

    @Test
    public void impressionsListEachOfferOnceAfterARefresh() throws Exception {
        OffersActivity a = open("1234");
        fragment(a).refresh();
        // Waiting for a second onShowOffers ensures the refresh has finished before the pause.
        await(() -> unity().stream().filter((obj + ".onShowOffers()")::equals).count() == 2);
        wall.pause();
        await(() -> server.received("impressions").size() == 1);
        // After the refresh each id appears once in the report, not twice.
        assertEquals("101,102", server.received("impressions").get(0).get("seen"));
        assertEquals("103,104,105,106", server.received("impressions").get(0).get("notSeen"));
    }

    @Test
    public void wallFragmentTakesItsArgumentsInAnActivityWithoutExtras() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment takes its values from the newInstance arguments, so a plain
        // FragmentActivity without intent extras is enough.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, OffersFragmentRecyclerView.newInstance("1234", "player-9", "", "", "", "")).commitNow();
        // The bridge made in setUp still receives the wall's callback.
        await(() -> unity().contains(obj + ".onShowOffers()"));
        assertEquals("player-9", server.received("offers").get(0).get("clientId"));
    }

    @Test
    public void menuIconOpensMenuAndFollowingAnOfferOpensIt() throws Exception {
        OffersActivity a = open("1234");
        View menuIcon = ((ViewGroup) a.findViewById(48525)).getChildAt(0);
        // The menu icon toggles MenuFragment: the first click adds it and the second removes it.
        menuIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG));
        ((View) withText(a, "Privacy policy").getParent()).performClick();
        // The privacy entry opens the server's privacy address in a viewing activity.
        assertEquals(server.url() + "privacy", shadowOf(a).getNextStartedActivity().getDataString());
        menuIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG));

        OfferItemView item = find(grid(a), OfferItemView.class).get(0);
        item.performClick();
        Intent follow = shadowOf(a).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), follow.getComponent().getClassName());
        // The click URL carries the clicked item's ad id.
        assertTrue(follow.getStringExtra("clickURL").contains("click?a=" + item.getAdId()));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        // The wall starts the intent returned by OfferActivity, so a store link coming back from
        // the offer page is opened.
        shadowOf(a).receiveResult(follow, Activity.RESULT_OK, store);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=x", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
