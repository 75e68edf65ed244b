package com.calvefen.sdk.privacy;

import android.content.DialogInterface;

/** Cancelled (back or outside touch): result -1, the send-data permission stays "false". */
class CancelListener implements DialogInterface.OnCancelListener {
    private final PrivacyPolicy policy;

    CancelListener(PrivacyPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        policy.onAccept(-1, "DIALOG_POLICY_CANCEL", "false", dialog);
    }
}
