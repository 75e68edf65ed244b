/*
 * Starts an Amazon in-app purchase for a SKU and reports the result to a named Unity object: a
 * success message carrying user, token and SKU, or a failure message carrying the requested SKU.
 */
package com.brivinex.unity.test;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.unity3d.player.UnityPlayer;

public class AmazonActivity extends CustomUnityActivity {
	public void buyAmazonItem(String sku,String unityCallbackObjectName) {

		// A fresh observer is registered on each call, before the request, so the response reaches
		// a listener that holds this call's SKU and callback object.
		PurchasingManager.registerObserver(new BasePurchasingObserver(this) {
			@Override
			public void onItemDataResponse(ItemDataResponse response) {
				super.onItemDataResponse(response);
				Log.i("edz","onItemDataResponse: "+response.getItemDataRequestStatus().name());
			}
			@Override
			public void onPurchaseResponse(PurchaseResponse response) {
				super.onPurchaseResponse(response);
				Log.i("edz","onPurchaseResponse: "+response.getPurchaseRequestStatus().name());
				if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL){
					// User ID, purchase token and SKU are joined with the literal separator, so
					// Unity must split on that same text.
					String payload = response.getUserId()+"VNLDELIM"+response.getReceipt().getPurchaseToken()+"VNLDELIM"+response.getReceipt().getSku();
					UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onAmzPurchaseSuccessful", payload);
				}else{
					UnityPlayer.UnitySendMessage(unityCallbackObjectName, "onPurchaseFailed", sku);
				}
			}
		});

		PurchasingManager.initiatePurchaseRequest(sku);
	}
}
