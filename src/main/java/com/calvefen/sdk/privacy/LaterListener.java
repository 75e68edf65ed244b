/*
 * Click handler for the later button; it passes result 0, the later event name, "false" and the
 * dialog to PrivacyPolicy.onAccept.
 */
package com.calvefen.sdk.privacy;

import android.content.DialogInterface;

/** LATER: result 0, the send-data permission stays "false". */
class LaterListener implements DialogInterface.OnClickListener {
    private final PrivacyPolicy policy;

    LaterListener(PrivacyPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        policy.onAccept(0, "DIALOG_POLICY_LATER", "false", dialog);
    }
}
