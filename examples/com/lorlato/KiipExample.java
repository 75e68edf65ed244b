package com.lorlato;

import com.unity3d.player.UnityPlayerActivity;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Notification;
import me.kiip.sdk.Poptart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the engine for the Kiip plug-in: starts the Unity activity, calls init and saveMoment as
 * the game's scripts would, answers for the rewards service, and prints what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class KiipExample {
    @Test
    public void run() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        KiipPlugin kiip = KiipPlugin.instance();
        kiip.init("example-key", "example-secret");
        System.out.println("Kiip asked for " + Kiip.getInstance().pending.size() + " session start");
        Kiip.getInstance().answer(null);

        kiip.saveMoment("level_up", 10);
        Kiip.Request moment = Kiip.getInstance().pending.get(0);
        System.out.println("Kiip saved moment " + moment.momentId + " = " + moment.value);
        Poptart reward = new Poptart(new Notification(), null);
        Kiip.getInstance().answer(reward);
        kiip.showPoptart();
        System.out.println("Reward poptart shown " + reward.shown + " time(s)");
        Kiip.getInstance().earn("gems", 3, "tx-1", "signature");

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
    }
}
