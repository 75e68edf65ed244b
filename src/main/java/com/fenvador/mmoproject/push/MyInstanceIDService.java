/*
 * Receives Firebase instance token refreshes and leaves their handling to the base class.
 */
package com.fenvador.mmoproject.push;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
