/*
 * Launches the app as the home screen would, by resolving the manifest's launch intent to its
 * activity class. It checks that the class is AmazonActivity, that UnityPlayer points at the new
 * activity and that a Facebook session exists. It then drives the activity through a pause and
 * resume round trip and a full teardown, and checks that it ends up destroyed.
 */
package com.fenvador.mmoproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the manifest's launcher activity as Android would. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // call on it then throws. Class.forName fails if the named class is missing from the
        // classpath, and asSubclass fails if that class is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the assertions below see
        // a fully resumed activity.
        return Robolectric.buildActivity(main, intent).setup();
    }

    @Test
    public void launcherStartsTheGameActivity() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();

        assertEquals(AmazonActivity.class, activity.getClass());
        assertSame(activity, UnityPlayer.currentActivity);
        // The Facebook lifecycle helper made the active session in onCreate.
        assertNotNull(Session.getActiveSession());

        // A pause and resume round trip runs before the final pause, stop and destroy, so onResume
        // after onPause is exercised as well as teardown.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(true, activity.isDestroyed());
    }
}
