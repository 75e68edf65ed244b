/*
 * Shows a privacy statement dialog and reports the user's choice. It also asks Android for runtime
 * permissions, given either as short aliases or as full permission names. A caller builds an
 * instance with a context, may call setCancelable, then calls show with a PrivacyListener or a
 * Runnable. The dialog's handlers receive this instance, and onAccept logs the event, passes on
 * the result, records a flag through Calvefen.Set and dismisses the dialog.
 */
package com.calvefen.sdk.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.calvefen.permission.PermissionChecker;
import com.calvefen.logging.ErrorReporter;
import com.calvefen.logging.EventLogger;
import com.calvefen.sdk.Calvefen;
import com.calvefen.sdk.listener.PrivacyListener;

import java.util.Vector;

public class PrivacyPolicy {
    /**
     * Short aliases read by RequestPermissions: this one expands to both fine and coarse location,
     * and the next one to GET_ACCOUNTS.
     */
    public final static String LOCATION = "l";
    public final static String ACCOUNT = "a";

    private Context context;
    private PrivacyListener listener;
    private Runnable callback;
    private boolean cancelable;
    /**
     * Created once in the constructor, so each show reuses it with the current cancelable value.
     */
    private AlertDialog.Builder dialogBuilder;

    public PrivacyPolicy(Context context) {
        this.context = context;
        cancelable = false;
        // Lollipop and later get the Material alert theme; older versions use the context's
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Returns without doing anything when context is null or is not an Activity, because the
     * failed cast is caught. Strings other than the two aliases pass through unchanged, so ("l",
     * "x") becomes fine location, coarse location and "x".
     */
    public static void RequestPermissions(Context context, String... permissions) {
        Activity activity;
        try {
            activity = (Activity) context;
            if (activity == null) return;
        } catch (Exception ex) {
            return;
        }
        Vector<String> requests = new Vector<String>();
        for (String s : permissions) {
            if (LOCATION.equals(s)) {
                requests.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requests.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else if (ACCOUNT.equals(s)) {
                requests.add(Manifest.permission.GET_ACCOUNTS);
            } else {
                requests.add(s);
            }
        }
        String[] realRequests = requests.toArray(new String[requests.size()]);
        // Request only if some permission is not granted yet
        boolean needRequest = false;
        // One ungranted entry is enough to request the whole list, granted ones included. The
        // activity's result callback sees request code 1000, and any exception from the request is
        // swallowed.
        for (String s : realRequests) {
            if (!PermissionChecker.isGranted(context, s)) {
                needRequest = true;
                break;
            }
        }
        if (activity != null && needRequest) {
            try {
                ActivityCompat.requestPermissions(activity, realRequests, 1000);
            } catch (Exception ex) {
            }
        }
    }

    public PrivacyPolicy setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * An argument of any other type, null included, leaves the listener and callback as an earlier
     * call set them. Failures while showing are logged and reported, not thrown.
     */
    public void show(Object privacyListener) {
        if (privacyListener instanceof PrivacyListener) listener = (PrivacyListener) privacyListener;
        else if (privacyListener instanceof Runnable) callback = (Runnable) privacyListener;
        try {
            EventLogger.log(context, "DIALOG_POLICY_OPEN");
            showDialog();
        } catch (Exception ex) {
            EventLogger.log(context, "DIALOG_POLICY_ERROR");
            ErrorReporter.report(context, getClass(), "230", ex);
        }
    }

    private void showDialog() {
        dialogBuilder.setTitle("Privacy Statement")
                .setMessage("This Privacy Statement explains how we collect and share your information when you install or use this app.\n\nNorthwind Analytics will collect data from your device such as device identifiers, IP address, a list of apps, precise geolocation and hashed email address.\n\nWe may share information with third-party companies, for purposes such as advertising and marketing, ad serving, market research, user trends and adoption measurement, targeting (including retargeting and remarketing), segmentation and interest-based profiling, analytics and optimization.\n\nTo opt-out, enable the \"opt out of interest based ads\" feature on your device\n")
                .setCancelable(cancelable).setPositiveButton("ACCEPT", new AcceptListener(this)).setNegativeButton("LATER", new LaterListener(this))
                .setOnCancelListener(new CancelListener(this)).show();
    }

    /**
     * A PrivacyListener gets every result code. A Runnable runs only for result 1, and only when
     * no listener is set.
     */
    private void notifyResult(int result) {
        if (listener != null) {
            listener.PDResult(result);
        } else if (callback != null && result == 1) {
            callback.run();
        }
    }

    /**
     * Notifies before the flag is stored, so listener code runs before eventParams is recorded as
     * true.
     */
    final void onAccept(int result, String eventName, String eventParams, DialogInterface dialog) {
        EventLogger.log(context, eventName);
        notifyResult(result);
        Calvefen.Set(this.context, eventParams, true);
        dialog.dismiss();
    }
}
