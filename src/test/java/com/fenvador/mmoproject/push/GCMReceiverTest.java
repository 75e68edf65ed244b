/*
 * Sends push broadcasts to the app as the GCM service would and checks the notifications the
 * receiver posts: title, text, channel, large icon, the intent that opens AmazonActivity, and a
 * big picture fetched from a local image host. A message is a pipe-separated title|text|type
 * string. The tests show that the type becomes both the notification id and the channel, and that
 * an image URL is cut out of the text. deliver broadcasts and runs the main looper; posted then
 * polls, because the picture is downloaded off the main thread. ImageHost runs once for the whole
 * class.
 */
package com.fenvador.mmoproject.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fenvador.mmoproject.AmazonActivity;
import com.fenvador.mmoproject.resources.Manifest;

import example.cdn.ImageHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for https (Robolectric's Conscrypt breaks its EC set-up)
public class GCMReceiverTest {
    /**
     * RECEIVE carries messages; the registration check uses the c2dm REGISTRATION action instead.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startImageHost() throws Exception {
        ImageHost.start();
    }

    @AfterClass
    public static void stopImageHost() {
        ImageHost.stop();
    }

    /** Plays the GCM service: it holds c2dm SEND and sends to holders of the app's C2D_MESSAGE. */
    void deliver(String action, String key, String value) {
        // Granted before each send so the broadcast comes from a holder of c2dm SEND. The second
        // argument of sendBroadcast then limits delivery to receivers holding C2D_MESSAGE.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // Only one extra is set per broadcast, so each test picks the key the receiver reads:
        // payload, default or registration_id.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value), Manifest.permission.C2D_MESSAGE);
        // Running the main looper dispatches the broadcast to the receiver; work the receiver
        // started on another thread may still be pending afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for the image fetch in the background and the post on the main thread. */
    static ShadowNotificationManager posted(Context context, int count) throws InterruptedException {
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 400 times at 25 ms, about 10 s, and stops once count notifications exist. It
        // returns the manager even if the count is never reached, so the caller's assertions
        // report the failure.
        for (int i = 0; i < 400 && nm.size() < count; i++) {
            Thread.sleep(25);
            // Idling after each sleep runs the post to the main thread that the background fetch
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return nm;
    }

    static void assertPosted(Notification n, String title, String text, String channel) {
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(channel, n.getChannelId());
        assertNotNull(n.getLargeIcon());
        // Reads the intent saved in the PendingIntent, so the check works without firing it.
        assertEquals(AmazonActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void payloadPostsNotificationWithPicture() throws Exception {
        deliver(RECEIVE, "payload", "Sale|Gems -50% http://cdn-two.example/picture.png today|3");

        Notification n = posted(app, 1).getNotification(3);
        // The URL is removed but the spaces on both sides stay: "Gems -50% <url> today" becomes
        // "Gems -50%  today", with two spaces.
        assertPosted(n, "Sale", "Gems -50%  today", "3");
        // The downloaded bitmap is attached as the big picture; its width must equal that of the
        // served image, 128.
        assertEquals(128, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // Type 3 leaves the GCM flag unset.
        assertFalse(GCMReceiver.isGCM(app));
    }

    @Test
    public void failedPictureDownloadStillPostsTheText() throws Exception {
        deliver(RECEIVE, "payload", "Sale|Gems http://cdn-two.example/missing.png|4");

        Notification n = posted(app, 1).getNotification(4);
        // The trailing space left by the removed URL stays in the text. A failed download leaves
        // out the picture but still posts the notification.
        assertEquals("Gems ", n.extras.getString(Notification.EXTRA_TEXT));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void type9MarksGcmUntilCleared() throws Exception {
        deliver(RECEIVE, "payload", "Hello|Welcome back|9");

        assertPosted(posted(app, 1).getNotification(9), "Hello", "Welcome back", "9");
        // Type 9 sets a flag that isGCM reports until clearGCM resets it.
        assertTrue(GCMReceiver.isGCM(app));
        GCMReceiver.clearGCM(app);
        assertFalse(GCMReceiver.isGCM(app));
    }

    @Test
    public void withoutPayloadSavesRegistrationOrPostsDefault() throws Exception {
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-42");
        // The registration id is stored under regId in the preferences that getGCMPreferences
        // returns.
        assertEquals("reg-42", GCMReceiver.getGCMPreferences(app).getString("regId", null));

        // A message with only two fields posts nothing, which is why a single notification is
        // expected below.
        deliver(RECEIVE, "default", "Only|two");
        deliver(RECEIVE, "default", "Raid|Boss is up|5");
        ShadowNotificationManager nm = posted(app, 1);
        // Checking the total size catches any notification the two-field message might have
        // posted.
        assertEquals(1, nm.size());
        Notification n = nm.getNotification(5);
        assertPosted(n, "Raid", "Boss is up", "5");
        // This text has no URL, so no picture is attached.
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }
}
