package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.fenvador.mmoproject.MainActivityTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Facebook's servers can't be reached here: every Graph request fails, so each ends in its error path. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private CustomUnityActivity game;

    @Before
    public void start() throws Exception {
        game = (CustomUnityActivity) MainActivityTest.launch().get();
    }

    static void openSessionFromToken(Activity game) {
        Session.openActiveSessionWithAccessToken(game, AccessToken.createFromExistingAccessToken("token", null, null,
                AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the request has given up (bounded), then returns the "edz" error logs. */
    static List<String> fbErrorsAfterGiveUp() throws InterruptedException {
        List<String> errs = new ArrayList<String>();
        for (int i = 0; i < 600 && (errs.isEmpty() || !errs.get(errs.size() - 1).startsWith("FB Err: give up")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            errs.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("edz")) {
                if (item.msg.startsWith("FB Err")) errs.add(item.msg);
            }
        }
        return errs;
    }

    private static List<String> unity() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void initFacebookKeepsTheAppId() throws Exception {
        game.initFacebook("4242");
        assertEquals("4242", GenericActivity.facebook.getAppId());
    }

    @Test
    public void fbPostIsSentThreeTimesThenGivesUp() throws Exception {
        openSessionFromToken(game);
        game.fbPost("me", "hi", "http://127.0.0.1/i.png", "link", "http://127.0.0.1/", "cap", "desc", "FB");
        List<String> errs = fbErrorsAfterGiveUp();
        assertEquals(3, errs.size());
        assertTrue(errs.get(0).startsWith("FB Err: try1") && errs.get(1).startsWith("FB Err: try2"));
        assertTrue(errs.get(2), errs.get(2).contains("graphPath: /me/feed"));
        assertTrue(unity().isEmpty());
    }

    @Test
    public void uploadPhotoTellsUnityItFailed() throws Exception {
        openSessionFromToken(game);
        game.uploadPhotoToFB("my base", new byte[] {1, 2, 3}, "Photo");
        assertEquals(3, fbErrorsAfterGiveUp().size());
        assertEquals(Arrays.asList("Photo.onAndroidPhotoFail()"), unity());
    }

    @Test
    public void appRequestAsksForTheFirstPageOfFriends() throws Exception {
        openSessionFromToken(game);
        game.appRequest("join me", "1,2", "Invite");
        List<String> errs = fbErrorsAfterGiveUp();
        assertEquals(3, errs.size());
        assertTrue(errs.get(2), errs.get(2).contains("graphPath: /me/friends") && errs.get(2).contains("offset=0"));
        // Without Facebook's list no dialog opens and the failed page is not reported to Unity.
        assertTrue(unity().isEmpty());
    }
}
