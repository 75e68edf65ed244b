package com.greedygame.android.platforms.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.server.GreedyGameServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Plays the Unity engine for the GreedyGame plug-in: starts the stand-in campaign server, inits the
 * Unity wrapper with a debug campaign, asks for a unit's path once the campaign is available and
 * prints what the Unity game object received.
 */
@RunWith(RobolectricTestRunner.class)
public class GreedyGameExample {
    @Test
    public void run() throws Exception {
        GreedyGameServer server = new GreedyGameServer(new File("stubs/greedygame/campaigns.json"));
        System.setProperty(GreedyGameAgent.SERVER_PROPERTY, server.url());
        System.out.println("GreedyGame server stand-in at " + server.url());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        GreedyGame greedyGame = new GreedyGame();
        greedyGame.init("GreedyGameObject", true);
        for (int i = 0; i < 500 && greedyGame.getCampaignPath() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        System.out.println("getCampaignPath() -> " + greedyGame.getCampaignPath());
        System.out.println("getFloatUnitPathById(\"float-1\") -> " + greedyGame.getFloatUnitPathById("float-1"));
        server.stop();
    }
}
