/*
 * Checks that fbJoinForce with no open session starts the Facebook SDK's LoginActivity for a
 * result, and that the join request waits until a session exists. The game is launched through
 * MainActivityTest, the first login is cancelled, and then a session is opened from a token with
 * FacebookTest's helper. FacebookTest's setup does not run here, so GraphStandIn is never started
 * and the join request is expected to end in logged errors under the "edz" tag.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.fenvador.mmoproject.MainActivityTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Login through ensureOpenSession (in its own JVM: the SDK's session and broadcast state are static). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Test
    public void loginRunsThePendingActionOnlyOnceASessionOpens() throws Exception {
        CustomUnityActivity game = (CustomUnityActivity) MainActivityTest.launch().get();
        game.fbJoinForce("p1");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // The player backs out of the login: the result comes back through onActivityResult, nothing is sent.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // Idling runs the cancelled result's handling before the session state and logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Session.getActiveSession().isOpened());
        // A cancelled login must not have sent a request that then failed.
        assertTrue(ShadowLog.getLogsForTag("edz").stream().noneMatch(l -> l.msg.startsWith("FB Err")));

        game.fbJoinForce("p2");
        FacebookTest.openSessionFromToken(game);
        List<String> errs = FacebookTest.fbErrorsAfterGiveUp();
        // One failed request logs three lines (try1, try2 and the give-up). If the cancelled p1
        // join had also run once the session opened, there would be six.
        assertEquals(3, errs.size());
        assertTrue(errs.get(0), errs.get(0).contains("/me/mmoproject:join_force"));
    }

}
