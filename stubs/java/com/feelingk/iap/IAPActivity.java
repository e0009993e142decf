/*
 * T-Store IAP library stand-in (billing can't be had here). It answers unpaid: the purchase dialog ends
 * cancelled, unless a test's own call to payNextPurchase makes the next one paid. The product asked for
 * is remembered.
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
	private static boolean payNext;
	private static String lastProductId;
	private static String lastProductName;
	private IAPLibSetting setting;

	public static void payNextPurchase() {
		payNext = true;
	}

	public static String lastProductId() {
		return lastProductId;
	}

	public static String lastProductName() {
		return lastProductName;
	}

	protected void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	protected void popPurchaseDlg(String pid, String name, String tid, String bpinfo) {
		lastProductId = pid;
		lastProductName = name;
		if (payNext) {
			payNext = false;
			setting.ClientListener.onItemPurchaseComplete();
		} else {
			setting.ClientListener.onDlgPurchaseCancel();
		}
	}
}
