/*
 * Checks the consent dialog of Calvefen.ShowPrivacy and PrivacyPolicy.RequestPermissions. Each
 * test first consents for a fresh activity, then opens the dialog and presses its buttons through
 * the latest AlertDialog. It idles the main looper so the handlers' work runs. The listener forms
 * used here are an int callback, a no-argument callback and permission group codes. The int
 * callback gets 1 on accept, 0 on the negative button and -1 on cancel. The no-argument callback
 * runs only on accept, and the codes' permissions are requested only after accept.
 */
package com.calvefen.sdk.privacy;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvefen.sdk.Calvefen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    private Activity host;
    /**
     * Listener answers in the order they arrive, one per closed dialog.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is given up front; the dialog still locks the SDK while it is showing.
        Calvefen.Set(host, "true");
    }

    private static AlertDialog showing() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails at this point rather than clicking a dialog that is already gone.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(int button) {
        showing().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptStoresThePermissionAndTellsTheListener() {
        Calvefen.ShowPrivacy(r -> results.add(r));
        AlertDialog dialog = showing();
        // By default the dialog can be cancelled; ShowPrivacy(false, null) turns this off.
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(Calvefen.IsLock()); // off while the dialog asks

        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1), results);
        assertFalse(dialog.isShowing());
        assertFalse(Calvefen.IsLock());
    }

    @Test
    public void laterAndCancelKeepItOff() {
        Calvefen.ShowPrivacy(r -> results.add(r));
        click(DialogInterface.BUTTON_NEGATIVE);
        Calvefen.ShowPrivacy(r -> results.add(r));
        showing().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative gives 0 and cancel gives -1, and both leave the SDK locked.
        assertEquals(Arrays.asList(0, -1), results);
        assertTrue(Calvefen.IsLock());

        boolean[] ran = {false};
        Calvefen.ShowPrivacy(() -> ran[0] = true);
        click(DialogInterface.BUTTON_NEGATIVE);
        // The no-argument callback is skipped on the negative button and run on accept.
        assertFalse(ran[0]);
        Calvefen.ShowPrivacy(() -> ran[0] = true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ran[0]);

        Calvefen.ShowPrivacy(false, null);
        assertFalse(shadowOf(showing()).isCancelable());
    }

    @Test
    public void acceptedCodesAskForTheirPermissionsWhileAnyIsNotGranted() {
        Calvefen.ShowPrivacy(PrivacyPolicy.LOCATION, PrivacyPolicy.ACCOUNT);
        // Nothing is requested before the player accepts.
        assertNull(shadowOf(host).getLastRequestedPermission());
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        // Request code 1000; LOCATION expands to fine and coarse location and ACCOUNT to
        // GET_ACCOUNTS, in the order of the codes.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, GET_ACCOUNTS}, request.requestedPermissions);

        shadowOf(host.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // A new activity starts with no recorded request, so only the calls below can set one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicy.RequestPermissions(next, PrivacyPolicy.LOCATION);
        assertNull(shadowOf(next).getLastRequestedPermission()); // all granted
        PrivacyPolicy.RequestPermissions(next, PrivacyPolicy.LOCATION, CAMERA);
        // Codes and plain permission names can be mixed. Once any entry is missing, the whole list
        // is requested, granted location included.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA},
                shadowOf(next).getLastRequestedPermission().requestedPermissions);
        // For a context that is not an Activity, nothing is requested and no exception is thrown.
        PrivacyPolicy.RequestPermissions(host.getApplication(), CAMERA); // not an Activity: nothing
    }
}
