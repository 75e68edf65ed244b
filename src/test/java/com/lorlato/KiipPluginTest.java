/*
 * Tests KiipPlugin against a Kiip class whose public fields record what the plugin set. Its answer
 * and fail methods play the service's replies to pending requests in order. Messages to Unity are
 * read from log lines tagged Unity, or from lines tagged KiipPlugin when the plugin is given its
 * own activity. The tests cover calls made before init being dropped, the session start and its
 * poptart, saveMoment results and the single kept poptart, content and user setters, and a failed
 * session.
 */
package com.lorlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Modal;
import me.kiip.sdk.Notification;
import me.kiip.sdk.Poptart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KiipPluginTest {
    /**
     * By default the plugin uses this activity, as the assertions on application and shownIn show.
     */
    private Activity unity;
    private KiipPlugin plugin;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        plugin = new KiipPlugin();
    }

    private static List<String> unityGot() {
        List<String> got = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            got.add(item.msg);
        }
        return got;
    }

    /** init as the engine calls it; the service then answers the session start. */
    private Kiip init() {
        // init leaves one pending request, the session start, which each test answers or fails
        // through the returned Kiip.
        plugin.init("app-key", "app-secret");
        return Kiip.getInstance();
    }

    @Test
    public void initStartsTheSessionAndShowsItsPoptart_callsBeforeAreIgnored() {
        // A Kiip may already exist from an earlier test, so the early calls are checked against it
        // only when it is present.
        Kiip earlier = Kiip.getInstance();
        plugin.saveMoment("early", 1);
        plugin.setGender("early");
        plugin.endSession();
        plugin.showPoptart();
        if (earlier != null) {
            // None of the early calls may reach the SDK: gender is not "early" and no pending
            // moment is named "early".
            assertFalse("early".equals(earlier.gender) || earlier.pending.stream().anyMatch(r -> "early".equals(r.momentId)));
        }

        Kiip kiip = init();
        assertSame(unity.getApplication(), kiip.application);
        assertEquals("app-key", kiip.appKey);
        assertEquals("app-secret", kiip.appSecret);
        assertSame(plugin, kiip.onContentListener);
        // Only the session start is pending and gender is still unset, so the early setGender was
        // dropped.
        assertEquals(1, kiip.pending.size());
        assertNull(kiip.gender);

        Notification notification = new Notification();
        Modal modal = new Modal();
        Poptart poptart = new Poptart(notification, modal);
        // Answering the session start with a poptart reports sessionStarted and shows the poptart
        // once, in the Unity activity. It is tagged with that activity's hash code, and the plugin
        // becomes the listener for dismiss, notification click and modal video.
        kiip.answer(poptart);
        assertEquals(Arrays.asList("Kiip.sessionStarted()"), unityGot());
        assertEquals(1, poptart.shown);
        assertSame(unity, poptart.shownIn);
        assertEquals(unity.hashCode(), poptart.tag);
        assertSame(plugin, poptart.onDismissListener);
        assertSame(plugin, notification.onClickListener);
        assertSame(plugin, modal.videoListener);
    }

    @Test
    public void saveMomentReportsAndKeepsThePoptartForOneShow() {
        Kiip kiip = init();
        // A null answer starts the session without a poptart.
        kiip.answer(null);
        plugin.saveMoment("level", 0);
        // A value of 0 is sent as null, while 2.5 is passed through unchanged.
        plugin.saveMoment("boss", 2.5);
        assertEquals("level", kiip.pending.get(0).momentId);
        assertNull(kiip.pending.get(0).value);
        assertEquals(2.5, kiip.pending.get(1).value, 0);

        Poptart reward = new Poptart(new Notification(), null);
        // Answers go to the pending moments in order: level gets the reward and reports true, boss
        // gets null and reports false, and third fails with the plugin's own error text.
        kiip.answer(reward);
        kiip.answer(null);
        plugin.saveMoment("third", 3);
        kiip.fail(new Exception("offline"));
        assertEquals(Arrays.asList("Kiip.sessionStarted()", "Kiip.onSaveMomentFinished(true)",
                "Kiip.onSaveMomentFinished(false)", "Kiip.onSaveMomentFailed(Kiip Save Moment Error)"), unityGot());
        // The second moment's empty answer replaced the kept reward.
        plugin.showPoptart();
        // Unlike a poptart answering the session start, the reward was not shown when it arrived.
        assertEquals(0, reward.shown);

        plugin.saveMoment("fourth", 4);
        kiip.answer(reward);
        // A moment's poptart is kept, not shown, until showPoptart is called.
        assertEquals(0, reward.shown);
        plugin.showPoptart();
        plugin.showPoptart();
        // The second showPoptart finds nothing, so a kept poptart is shown exactly once.
        assertEquals(1, reward.shown);
    }

    @Test
    public void contentEndSessionAndUserSettersReachTheSdk() {
        Kiip kiip = init();
        kiip.answer(null);
        // earn plays content sent by the SDK; the plugin forwards its four values in order as
        // onContent, which lands at index 1 after sessionStarted.
        kiip.earn("coins", 5, "tx-1", "sig-1");
        assertEquals("Kiip.onContent(coins,5,tx-1,sig-1)", unityGot().get(1));

        plugin.setGender("female");
        plugin.setEmail("a@b.c");
        plugin.setUserId("player-7");
        // The birthday is given in seconds and stored as a Date in milliseconds: 86400 s becomes
        // 86400000 ms.
        plugin.setBirthday(86400);
        plugin.setTestMode(true);
        assertEquals("female", kiip.gender);
        assertEquals("a@b.c", kiip.email);
        assertEquals("player-7", kiip.userId);
        assertEquals(new Date(86400000L), kiip.birthday);
        assertTrue(kiip.testMode);

        plugin.endSession();
        assertFalse(kiip.sessionActive);
    }

    @Test
    public void withOwnActivityMessagesAreOnlyLogged() {
        Activity own = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting _activity before init makes the plugin use that activity instead of the Unity
        // one.
        plugin._activity = own;
        Kiip kiip = init();
        assertSame(own.getApplication(), kiip.application);
        Poptart poptart = new Poptart(null, new Modal());
        kiip.answer(poptart);
        plugin.saveMoment("level", 1);
        kiip.answer(null);

        // Without the Unity activity, messages only go to the KiipPlugin log as "UnitySendMessage:
        // name, argument"; the session start has an empty argument.
        assertTrue(unityGot().isEmpty());
        assertSame(own, poptart.shownIn);
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KiipPlugin")) {
            logged.add(item.msg);
        }
        assertTrue(logged.containsAll(Arrays.asList("UnitySendMessage: sessionStarted, ",
                "UnitySendMessage: onSaveMomentFinished, false")));
    }

    @Test
    public void failedSessionIsReportedAndCannotBeEnded() {
        Kiip kiip = init();
        // Failing the session start reports sessionFailedToStart with the plugin's network error
        // text, and the session stays inactive.
        kiip.fail(new Exception("offline"));
        plugin.endSession();
        assertEquals(Arrays.asList("Kiip.sessionFailedToStart(Kiip Network Error)"), unityGot());
        assertFalse(kiip.sessionActive);
        boolean endFailed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KiipPlugin")) {
            // endSession on a session that never started logs a failure instead of throwing or
            // messaging Unity.
            endFailed |= item.msg.startsWith("failed to end session: ");
        }
        assertTrue(endFailed);
    }
}
