/*
 * Checks the Firebase path. A RECEIVE intent given to FcmBroadcastProcessor must start
 * MyFirebaseMessagingService, which the test then builds and starts to post one notification each
 * for its default, message and notification-body fields. It reuses the polling and assertion
 * helpers of GCMReceiverTest and the same local image host, so picture downloads behave as in the
 * GCM tests. A last test checks that the instance ID event resolves to MyInstanceIDService and
 * that token refresh runs.
 */
package com.fenvador.mmoproject.push;

import static com.fenvador.mmoproject.push.GCMReceiverTest.assertPosted;
import static com.fenvador.mmoproject.push.GCMReceiverTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;

import example.cdn.ImageHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startImageHost() throws Exception {
        ImageHost.start();
    }

    @AfterClass
    public static void stopImageHost() {
        ImageHost.stop();
    }

    @Test
    public void messagingEventPostsDataAndNotificationMessages() throws Exception {
        // The FCM receiver hands the message on; Android then starts the service it names.
        new FcmBroadcastProcessor(app).process(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "1234").putExtra("google.message_id", "m1")
                .putExtra("default", "Gift|Open http://cdn-two.example/picture.png|7")
                .putExtra("message", "Raid|Boss is up|8")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "Guild|Meet at nine|6"));
        // Robolectric records started services rather than creating them, so the intent is read
        // back here and the service is built with it next.
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), event.getComponent().getClassName());
        // startCommand hands the recorded intent to the created service, as Android would after
        // the start.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);

        // Waits for three notifications, ids 7, 8 and 6, from the default, message and gcm.n.body
        // fields. gcm.n.e set to 1 is what marks the intent as carrying a notification part.
        ShadowNotificationManager nm = posted(app, 3);
        assertEquals(3, nm.size());
        Notification gift = nm.getNotification(7);
        // The URL is cut from "Open <url>", which leaves "Open " with a trailing space.
        assertPosted(gift, "Gift", "Open ", "7");
        assertEquals(128, ((Bitmap) gift.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertPosted(nm.getNotification(8), "Raid", "Boss is up", "8");
        assertPosted(nm.getNotification(6), "Guild", "Meet at nine", "6");
        // The notification body has no URL, so it gets no picture.
        assertNull(nm.getNotification(6).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void failedPictureDownloadStillPostsTheText() throws Exception {
        // Calls onMessageReceived directly, without the broadcast step, using a single message
        // data field.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("1234").addData("message", "Gift|Open http://cdn-two.example/missing.png|7").build());

        Notification gift = posted(app, 1).getNotification(7);
        assertEquals("Open ", gift.extras.getString(Notification.EXTRA_TEXT));
        assertNull(gift.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void instanceIdEventRunsOnTokenRefresh() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // resolveService finds the service through its manifest intent filter for
        // INSTANCE_ID_EVENT, limited to the app's own package by setPackage.
        assertEquals(MyInstanceIDService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // No assertion follows; the test passes when onTokenRefresh returns without throwing.
        Robolectric.buildService(MyInstanceIDService.class, event).create().startCommand(0, 1).get().onTokenRefresh();
    }
}
