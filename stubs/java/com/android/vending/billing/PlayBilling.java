/*
 * Google Play billing stand-in (billing can't be had here). It answers unpaid, unless a test's own call
 * to payNextPurchase makes the next purchase paid. The item asked for is remembered.
 */
package com.android.vending.billing;

public class PlayBilling {
	private static boolean payNext;
	private static String lastItem;

	public static void payNextPurchase() {
		payNext = true;
	}

	public static String lastItem() {
		return lastItem;
	}

	/** Buys the item; true when it is paid. */
	public static boolean purchase(String item) {
		lastItem = item;
		boolean paid = payNext;
		payNext = false;
		return paid;
	}
}
