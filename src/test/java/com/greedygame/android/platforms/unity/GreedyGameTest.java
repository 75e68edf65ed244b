/*
 * Tests the Unity GreedyGame wrapper against a local GreedyGameServer. Messages sent to Unity
 * objects are read from log lines tagged Unity, in the form Object.GG_method(args). Each test
 * starts a server from the campaign file and a UnityPlayerActivity, then calls init with an object
 * name and runs the main looper until the final callback arrives. The tests cover progress and
 * availability, lookups and the float unit before and after availability, missing permissions, and
 * the unavailable cases: debug campaigns turned off, or a unit that fails to download. serve
 * replaces both the server and the property, so a test can switch to its own data.
 */
package com.greedygame.android.platforms.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.server.GreedyGameServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced by serve and stopped after each test.
     */
    private GreedyGameServer server;
    private Activity game;

    @Before
    public void startEngine() throws Exception {
        serve(new File("stubs/greedygame/campaigns.json"));
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serve(File data) throws Exception {
        // Stops the previous server first, so a test that calls serve again does not leave two
        // running.
        if (server != null) {
            server.stop();
        }
        server = new GreedyGameServer(data);
        // Set before init so the agent's requests go to this server.
        System.setProperty(GreedyGameAgent.SERVER_PROPERTY, server.url());
    }

    /** Idles the main looper until the Unity object got the message (bounded), then returns all it got. */
    static List<String> unityAfter(String message) throws InterruptedException {
        return unityAfter(message, 500);
    }

    /**
     * Each round idles the main looper and sleeps 10 ms, so 500 rounds wait about 5 s and 50
     * rounds about 0.5 s. The list is returned whether or not the message arrived.
     */
    static List<String> unityAfter(String message, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !unity().contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return unity();
    }

    static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            got.add(item.msg);
        }
        return got;
    }

    private FloatUnitLayout floatLayout() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Checks every child, not just the last, and returns null when no FloatUnitLayout was
        // added.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatUnitLayout) {
                return (FloatUnitLayout) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void initReportsProgressAndAvailableToTheUnityObjectOnce() throws Exception {
        GreedyGame greedyGame = new GreedyGame();
        // With debug logging on, at least one DEBUG line is expected under GreedyGameAgent.
        greedyGame.setDebugLog(true);
        greedyGame.setDebugCampaign(true);
        greedyGame.init("GGObject", false);
        GreedyGameAgent agent = GreedyGameAgent.getInstance();

        assertEquals(List.of("GGObject.GG_onProgress(33)", "GGObject.GG_onProgress(66)", "GGObject.GG_onProgress(100)",
                "GGObject.GG_onAvailable()"), unityAfter("GGObject.GG_onAvailable()"));
        assertTrue(floatLayout() != null);
        assertTrue(ShadowLog.getLogsForTag("GreedyGameAgent").stream().anyMatch(l -> l.type == Log.DEBUG));

        greedyGame.init("Other", false);
        // A second init under another object name sends nothing new: after 50 rounds the list
        // still holds only the first four messages, and the agent instance is unchanged.
        assertEquals(4, unityAfter("Other.GG_onAvailable()", 50).size());
        assertSame(agent, GreedyGameAgent.getInstance());
    }

    @Test
    public void pathsAndFloatUnitAnswerOnlyOnceAvailable() throws Exception {
        GreedyGame greedyGame = new GreedyGame();
        greedyGame.setDebugCampaign(true);
        greedyGame.init("GG", false);
        // Before onAvailable, lookups return null and fetchFloatUnit adds nothing, even though the
        // layout already exists.
        assertNull(greedyGame.getCampaignPath());
        assertNull(greedyGame.getFloatUnitPathById("float-1"));
        FloatUnitLayout layout = floatLayout();
        greedyGame.fetchFloatUnit("float-1");
        assertEquals(0, layout.getChildCount());
        unityAfter("GG.GG_onAvailable()");

        // campaignPath() and getCampaignPath() must agree once the campaign is available.
        String campaign = greedyGame.campaignPath();
        assertEquals(campaign, greedyGame.getCampaignPath());
        File floatUnit = new File(greedyGame.getFloatUnitPathById("float-1"));
        assertEquals(new File(campaign), floatUnit.getParentFile());
        // The float unit file must decode as an image 64 pixels wide.
        assertEquals(64, BitmapFactory.decodeFile(floatUnit.getPath()).getWidth());
        assertTrue(new File(greedyGame.getNativeUnitPathById("native-2")).isFile());
        // A native unit's id does not resolve as a float unit.
        assertNull(greedyGame.getFloatUnitPathById("native-2"));

        greedyGame.fetchFloatUnit("float-1");
        ImageView unit = (ImageView) layout.getChildAt(0);
        assertTrue(unit.performClick());
        // A click sends the action to Unity as the latest message and opens a dialog.
        assertEquals("GG.GG_onActionPerformed(float-1,open_offer)", unity().get(unity().size() - 1));
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        // The dialog's content holds a WebView that loads the unit's page from the local server.
        WebView page = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/units/float-1.html", shadowOf(page).getLastLoadedUrl());
        window.dismiss();
        // showEngagementWindow opens the same kind of dialog without a click.
        greedyGame.showEngagementWindow("float-1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        greedyGame.removeCurrentFloatUnit();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void missingPermissionsAreReportedThenUnavailable() throws Exception {
        // With only GET_ACCOUNTS requested, INTERNET and ACCESS_NETWORK_STATE are both missing and
        // are reported in that order.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.GET_ACCOUNTS};
        GreedyGame greedyGame = new GreedyGame();
        greedyGame.setDebugCampaign(true);
        greedyGame.init("GG", false);

        assertEquals(List.of("GG.GG_onPermissionsUnavailable(android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE,)",
                "GG.GG_onUnavailable()"), unityAfter("GG.GG_onUnavailable()"));
        // Nothing was downloaded, so there is no campaign path.
        assertNull(greedyGame.getCampaignPath());
    }

    @Test
    public void noCampaignOrAFailedDownloadIsUnavailable() throws Exception {
        GreedyGame live = new GreedyGame();
        // With debug campaigns off, the served data yields no campaign, so onUnavailable is the
        // only message.
        live.setDebugCampaign(false);
        live.init("Live", false);
        assertEquals(List.of("Live.GG_onUnavailable()"), unityAfter("Live.GG_onUnavailable()"));
        assertNull(live.getCampaignPath());

        File data = folder.newFile("campaigns.json");
        // A single debug campaign for unity with one float unit whose download fails.
        Files.writeString(data.toPath(), "{campaigns: [{id: 'broken', debug: true, engines: ['unity'],"
                + " units: [{id: 'gone', type: 'float', url: '/units/gone.png'}]}]}");
        serve(data);
        GreedyGame broken = new GreedyGame();
        // No setDebugCampaign call comes before this init, yet the result is still onUnavailable.
        broken.init("Broken", true);
        // The Live message from earlier stays in the log, so the list holds both.
        assertEquals(List.of("Live.GG_onUnavailable()", "Broken.GG_onUnavailable()"), unityAfter("Broken.GG_onUnavailable()"));
        // The failed unit leaves no path in the agent.
        assertNull(GreedyGameAgent.getInstance().getFloatUnitPathById("gone"));
    }
}
