package com.calvefen.sdk;

import com.calvefen.sdk.privacy.PrivacyPolicy;

/** Run once the player accepts ShowPrivacy(String...): asks for the permissions behind the codes. */
class PermissionRunnable implements Runnable {
    private final String[] permissions;

    PermissionRunnable(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public void run() {
        PrivacyPolicy.RequestPermissions(Calvefen.context, permissions);
    }
}
