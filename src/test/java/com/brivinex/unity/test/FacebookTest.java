/*
 * Exercises the game activity's Facebook calls (feed post, photo upload, join-force action and app
 * request) against GraphStandIn, a local server that records each POST it gets. It also checks
 * which messages reach Unity, read from the "Unity" log tag. Each test points the SDK at
 * facebook.example, starts the server and launches a fresh activity. Most tests then open a
 * session from a fixed token so their requests carry it. Results arrive asynchronously, so the
 * helpers idle the main looper in a bounded poll until a post, a Unity message or a give-up line
 * appears. Failures are read from the "edz" tag, which holds one line per failed attempt, the last
 * being the give-up.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.fenvador.mmoproject.MainActivityTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.facebook.GraphStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

/** Graph requests go to the Graph API's stand-in (the SDK's domain setting and the hosts file lead there). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for https (Robolectric's Conscrypt breaks its EC set-up)
public class FacebookTest {
    private CustomUnityActivity game;

    @Before
    public void start() throws Exception {
        // Set before the server starts and the game launches, so no request in the test is built
        // with the default domain.
        Settings.setFacebookDomain("facebook.example");
        GraphStandIn.start();
        game = (CustomUnityActivity) MainActivityTest.launch().get();
    }

    @After
    public void stopGraph() {
        GraphStandIn.stop();
    }

    /**
     * Opens the SDK's active session directly from a token with publish_actions, with no login
     * screen. Idling runs the session callbacks posted to the main looper, which is where
     * FacebookLoginTest's pending join gets sent.
     */
    static void openSessionFromToken(Activity game) {
        Session.openActiveSessionWithAccessToken(game, AccessToken.createFromExistingAccessToken("token", null, null,
                AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (bounded). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s. On timeout it returns quietly and leaves the
        // failure to the caller's assertions.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Only "edz" messages starting with "FB Err" count, in the order they were logged.
     */
    private static List<String> fbErrors() {
        List<String> errs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("edz")) {
            if (item.msg.startsWith("FB Err")) errs.add(item.msg);
        }
        return errs;
    }

    /** Idles the main looper until the request has given up (bounded), then returns the "edz" error logs. */
    static List<String> fbErrorsAfterGiveUp() throws InterruptedException {
        // The give-up line is the last one written for a request, so waiting for it means every
        // attempt's line is already present.
        idleUntil(() -> fbErrors().stream().anyMatch(e -> e.startsWith("FB Err: give up")));
        return fbErrors();
    }

    /** Idles until the stand-in holds one post, and returns it. */
    private static GraphStandIn.Post posted() throws InterruptedException {
        idleUntil(() -> !GraphStandIn.posts.isEmpty());
        // Exactly one post is expected; a duplicate send would fail here.
        assertEquals(1, GraphStandIn.posts.size());
        return GraphStandIn.posts.get(0);
    }

    /**
     * Unity calls show up as "Object.method()" strings under the "Unity" tag.
     */
    private static List<String> unity() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void initFacebookKeepsTheAppId() throws Exception {
        // The app id is kept on the static GenericActivity.facebook, not on this activity
        // instance.
        game.initFacebook("4242");
        assertEquals("4242", GenericActivity.facebook.getAppId());
    }

    @Test
    public void fbPostReachesTheFeed() throws Exception {
        openSessionFromToken(game);
        game.fbPost("me", "hi", "http://127.0.0.1/i.png", "link", "http://127.0.0.1/", "cap", "desc", "FB");
        GraphStandIn.Post post = posted();
        assertTrue(post.path, post.path.endsWith("/me/feed"));
        assertEquals("hi", post.params.get("message"));
        assertEquals("http://127.0.0.1/", post.params.get("link"));
        assertEquals("cap", post.params.get("caption"));
        // "token" is the string openSessionFromToken put into the session.
        assertEquals("token", post.params.get("access_token"));
    }

    @Test
    public void uploadPhotoSendsThePictureAndTellsUnity() throws Exception {
        openSessionFromToken(game);
        // The bytes must reach the server as the multipart file "picture", the first argument as
        // "name", and "Photo" is the Unity object told of the outcome.
        game.uploadPhotoToFB("my base", new byte[] {1, 2, 3}, "Photo");
        GraphStandIn.Post post = posted();
        assertTrue(post.path, post.path.endsWith("/me/photos"));
        assertEquals("my base", post.params.get("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, post.files.get("picture"));
        // The Unity message follows the server's reply, so it is awaited separately from the post.
        idleUntil(() -> !unity().isEmpty());
        assertEquals(Arrays.asList("Photo.onAndroidPhotoComplete()"), unity());
        assertTrue(fbErrors().isEmpty());
    }

    @Test
    public void joinForcePostsTheFriendExplicitlyShared() throws Exception {
        openSessionFromToken(game);
        game.fbJoinForce("p1");
        GraphStandIn.Post post = posted();
        assertTrue(post.path, post.path.endsWith("/me/mmoproject:join_force"));
        // The friend parameter is a URL built from the player id, and the action is marked as
        // explicitly shared.
        assertEquals("http://game-studio.example/fbFriend.jsp?friend=p1", post.params.get("friend"));
        assertEquals("true", post.params.get("fb:explicitly_shared"));
    }

    @Test
    public void uploadIsSentThreeTimesThenTellsUnityItFailed() throws Exception {
        // With the server stopped, every attempt fails, so the upload is tried three times and
        // then given up.
        GraphStandIn.stop();
        openSessionFromToken(game);
        game.uploadPhotoToFB("my base", new byte[] {1, 2, 3}, "Photo");
        List<String> errs = fbErrorsAfterGiveUp();
        assertEquals(3, errs.size());
        assertTrue(errs.get(0).startsWith("FB Err: try1") && errs.get(1).startsWith("FB Err: try2"));
        assertTrue(errs.get(2), errs.get(2).contains("graphPath: /me/photos"));
        // After giving up, Unity gets only the failure callback, never the completion one.
        assertEquals(Arrays.asList("Photo.onAndroidPhotoFail()"), unity());
    }

    @Test
    public void appRequestAsksForTheFirstPageOfFriends() throws Exception {
        openSessionFromToken(game);
        game.appRequest("join me", "1,2", "Invite");
        List<String> errs = fbErrorsAfterGiveUp();
        assertEquals(3, errs.size());
        // offset=0 in the failing request's log shows that the first page of friends was asked
        // for.
        assertTrue(errs.get(2), errs.get(2).contains("graphPath: /me/friends") && errs.get(2).contains("offset=0"));
        // GET can't be sent on this JVM (the SDK streams a body the JDK refuses for GET), so it
        // fails even with the stand-in. Without Facebook's list no dialog opens and Unity hears that the request failed.
        assertEquals(Arrays.asList("Invite.apprequestsFailed()"), unity());
    }
}
