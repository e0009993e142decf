/*
 * T-Store IAP library stand-in (billing can't be had here): the callbacks that the app gets from a
 * purchase.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		public Boolean onItemQueryComplete();
		public void onItemPurchaseComplete();
		public void onWholeQuery(ItemAuth[] items);
		public void onItemUseQuery(ItemUse item);
		public void onItemAuthInfo(ItemAuthInfo itemAuth);
		public void onError(int errorCode, int errorDetail);
		public void onDlgError();
		public void onDlgPurchaseCancel();
		public void onDlgAutoPurchaseInfoCancel();
		public void onPurchaseDismiss();
		public void onJoinDialogCancel();
	}
}
