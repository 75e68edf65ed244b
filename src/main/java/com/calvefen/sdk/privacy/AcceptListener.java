/*
 * Click handler for the dialog's accept button; it passes result 1, the accept event name, "true"
 * and the dialog to PrivacyPolicy.onAccept.
 */
package com.calvefen.sdk.privacy;

import android.content.DialogInterface;

/** ACCEPT: result 1, the send-data permission becomes "true". */
class AcceptListener implements DialogInterface.OnClickListener {
    private final PrivacyPolicy policy;

    AcceptListener(PrivacyPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        policy.onAccept(1, "DIALOG_POLICY_ACCEPT", "true", dialog);
    }
}
