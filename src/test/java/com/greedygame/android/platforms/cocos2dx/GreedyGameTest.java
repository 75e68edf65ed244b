/*
 * Drives the Cocos2d-x GreedyGame wrapper end to end against a local GreedyGameServer. What the
 * engine received is read from log lines tagged Cocos2dx, one string per callback. The single test
 * runs in a fixed order. First, init with only INTERNET granted must report the missing permission
 * and then unavailable. Next, setup with null must leave the wrapper uninitialised. Then, after
 * the permissions are restored, setup and init must report progress and available, and paths,
 * float units, the click callback and forcedExit are checked. The engine list grows through the
 * whole test, so later assertions index into it by position.
 */
package com.greedygame.android.platforms.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.server.GreedyGameServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameTest {
    /** Idles the main looper (the GL thread here) until the engine got the call (bounded); returns all it got. */
    private static List<String> engineAfter(String call) throws InterruptedException {
        // Runs up to 500 rounds of idle plus a 10 ms sleep, about 5 s, and returns whatever
        // arrived even if the call never did.
        for (int i = 0; i < 500 && !engine().contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return engine();
    }

    private static List<String> engine() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dx")) {
            got.add(item.msg);
        }
        return got;
    }

    @Test
    public void engineHearsEveryCallbackThroughItsNativeSide() throws Exception {
        GreedyGameServer server = new GreedyGameServer(new File("stubs/greedygame/campaigns.json"));
        // Points the agent at the local server through this property before any init.
        System.setProperty(GreedyGameAgent.SERVER_PROPERTY, server.url());
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The real requested permissions are saved so they can be restored after the failing first
        // init.
        String[] permissions = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions;
        // With only INTERNET requested, ACCESS_NETWORK_STATE is the one permission reported
        // missing.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};

        GreedyGame.setup(game, game.getGLSurfaceView());
        // With debug logging off, no DEBUG line may appear under the GreedyGameAgent tag, as
        // checked after the second init.
        GreedyGame.setDebugLog(false);
        GreedyGame.setDebugCampaign(true);
        GreedyGame.init();
        // The trailing comma shows that each missing permission is written followed by a comma.
        assertEquals(List.of("onPermissionsUnavailable(android.permission.ACCESS_NETWORK_STATE,)", "onUnavailable()"),
                engineAfter("onUnavailable()"));

        // Set up with no activity (too early): the exception marks it uninitialised, so init runs again.
        GreedyGame.setup(null, null);
        // Index 2 is a third onUnavailable, coming after the two callbacks of the first init.
        assertEquals("onUnavailable()", engine().get(2));
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions = permissions;
        GreedyGame.setup(game, game.getGLSurfaceView());
        GreedyGame.init();
        // subList(3, 7) skips the three earlier callbacks; progress arrives in thirds, 33, 66 and
        // 100, before onAvailable.
        assertEquals(List.of("onProgress(33)", "onProgress(66)", "onProgress(100)", "onAvailable()"),
                engineAfter("onAvailable()").subList(3, 7));
        assertTrue(ShadowLog.getLogsForTag("GreedyGameAgent").stream().noneMatch(l -> l.type == Log.DEBUG));

        String campaign = GreedyGame.getCampaignPath();
        // A float unit's file sits directly in the campaign folder.
        assertEquals(new File(campaign), new File(GreedyGame.getFloatUnitPathById("float-1")).getParentFile());
        assertTrue(new File(GreedyGame.getNativeUnitPathById("native-1")).isFile());
        // native-2 can also be looked up by its name, sword.
        assertEquals(GreedyGame.getNativeUnitPathById("native-2"), GreedyGame.getNativeUnitPathByName("sword"));
        ViewGroup content = game.findViewById(android.R.id.content);
        // The wrapper's FloatUnitLayout is the last child of the content view, so it is taken from
        // there.
        FloatUnitLayout layout = (FloatUnitLayout) content.getChildAt(content.getChildCount() - 1);
        GreedyGame.fetchFloatUnit("float-1");
        assertTrue(layout.getChildAt(0).performClick());
        // Index 7 follows the four init callbacks at indexes 3 to 6; the action name open_offer
        // comes from the campaign data.
        assertEquals("onActionPerformed(float-1,open_offer)", engine().get(7));
        GreedyGame.removeFloatUnit("float-1");
        assertEquals(0, layout.getChildCount());

        GreedyGame.forcedExit();
        // After forcedExit the campaign path lookup returns null.
        assertNull(GreedyGame.getCampaignPath());
        server.stop();
    }
}
