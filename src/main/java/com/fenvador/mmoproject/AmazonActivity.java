/*
 * Starts an in-app purchase through the Amazon purchasing service and reports the outcome to a
 * named Unity object. Each call registers a new listener before requesting the purchase, so the
 * response reaches the listener that holds this call's SKU and callback name. A successful
 * purchase sends the user id, receipt id and SKU to Unity, and any other status sends back the
 * requested SKU.
 */
package com.fenvador.mmoproject;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.brivinex.unity.test.CustomUnityActivity;
import com.unity3d.player.UnityPlayer;

public class AmazonActivity extends CustomUnityActivity {
    public void buyAmazonItem(final String sku, final String unityCallbackObjectName) {
        // The listener must be registered before purchase() is called, since the purchase response
        // is delivered to the registered listener.
        PurchasingService.registerListener(this, new PurchasingListener() {
            @Override
            public void onUserDataResponse(UserDataResponse userDataResponse) {
                Log.i("edz", "onItemDataResponse: " + userDataResponse.getRequestStatus().name());
            }

            @Override
            public void onProductDataResponse(ProductDataResponse productDataResponse) {
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                Log.i("edz", "onPurchaseResponse: " + purchaseResponse.getRequestStatus().name());
                // Check if the purchase was successful
                if (purchaseResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                    //Grant entitlement to the user
                    String msg = purchaseResponse.getUserData().getUserId() + "VNLDELIM" + purchaseResponse.getReceipt().getReceiptId() + "VNLDELIM" + purchaseResponse.getReceipt().getSku();
                    UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onAmzPurchaseSuccessful", msg);
                } else {
                    //Authentication failed or some other error has arisen
                    UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onPurchaseFailed", sku);
                }
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            }
        });

        // make a call to purchase an item.
        PurchasingService.purchase(sku);
    }
}
