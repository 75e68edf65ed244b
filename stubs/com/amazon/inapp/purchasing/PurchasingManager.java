// Stand-in for Amazon in-app purchasing v1 (a billing service, not part of this project). No store
// is here, so every purchase answers FAILED with no receipt; only a test's own call to
// answerNextPurchaseForTest makes the next purchase answer SUCCESSFUL. Responses reach the
// registered observer on the main thread, as the store's do.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static String testUserId;
    private static String testPurchaseToken;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /** For tests only: the next purchase answers SUCCESSFUL for this user with this token. */
    public static void answerNextPurchaseForTest(String userId, String purchaseToken) {
        testUserId = userId;
        testPurchaseToken = purchaseToken;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = UUID.randomUUID().toString();
        final PurchaseResponse response;
        if (testPurchaseToken != null) {
            response = new PurchaseResponse(requestId, testUserId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                    new Receipt(sku, testPurchaseToken));
            testUserId = null;
            testPurchaseToken = null;
        } else {
            response = new PurchaseResponse(requestId, null, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        final BasePurchasingObserver target = observer;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onPurchaseResponse(response);
                }
            });
        }
        return requestId;
    }
}
