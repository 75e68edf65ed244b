/*
 * Drives the Calvefen SDK under Robolectric as a host app would. A local CalvefenServer is
 * started, and its address goes into the system property that SdkInitializer reads before Set
 * registers the SDK on a built activity. ShowPrivacy opens an AlertDialog whose positive button is
 * clicked, and the main looper is idled so the accept handling and its posted work run. RequestDmp
 * then gets a listener whose answer is polled for; finally the calls the server recorded are
 * printed and the server is stopped.
 */
package com.fenvador.mmoproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvefen.core.SdkInitializer;
import com.calvefen.sdk.Calvefen;
import com.calvefen.sdk.listener.DMPListener;
import com.calvefen.server.CalvefenServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays a host app of the Calvefen SDK: starts the stand-in server, registers the SDK (the app's
 * CalvefenKey / CalvefenPermission resources), shows the privacy dialog and accepts it, asks for
 * the DMP data and prints what came back and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvefenExample {
    /**
     * Runs the queued main-looper tasks rounds times and sleeps 25 ms after each round, so work on
     * other threads has time to post back; idle(40) waits about one second.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++, Thread.sleep(25)) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        CalvefenServer server = new CalvefenServer(CalvefenServer.DATA);
        // This must happen before Set and the privacy flow, because SdkInitializer.post reads the
        // property on every call and throws an IOException when it is unset.
        System.setProperty(SdkInitializer.SERVER, server.start());
        System.out.println("Calvefen server stand-in at " + System.getProperty(SdkInitializer.SERVER));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("Set(host) -> " + Calvefen.Set(host) + ", IsLock() -> " + Calvefen.IsLock());
        Calvefen.ShowPrivacy(result -> System.out.println("PDResult(" + result + ")"));
        // The dialog comes from Robolectric's record of the latest shown dialog, so ShowPrivacy
        // must already have shown it on this thread.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog shown: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "], player taps ACCEPT");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(40);
        System.out.println("IsLock() -> " + Calvefen.IsLock() + ", GK() -> " + Calvefen.GK());

        // A one-slot array lets the anonymous listener, which can only capture final locals, hand
        // its result back; null means no answer yet.
        final Object[] dmp = new Object[1];
        Calvefen.RequestDmp(new DMPListener() {
            @Override
            public void onSuccess(JSONObject data) {
                dmp[0] = "data " + data;
            }

            @Override
            public void onFailure(String error) {
                dmp[0] = "failure " + error;
            }
        });
        // Polls up to 200 rounds of about 25 ms, roughly five seconds, because DmpClient delivers
        // its answer through a main-looper post.
        for (int i = 0; i < 200 && dmp[0] == null; i++) idle(1);
        System.out.println("RequestDmp -> " + dmp[0]);
        // The list is read while holding its monitor, so a writer that synchronizes on it cannot
        // change it during the loop.
        synchronized (server.received) {
            for (String call : server.received) System.out.println("Server received: " + call);
        }
        server.stop();
    }
}
