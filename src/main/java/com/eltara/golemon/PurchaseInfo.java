/*
 * Holds the item index, in one static field, that LemanIAPActivity reads in onCreate to pick the
 * product.
 */
package com.eltara.golemon;

public class PurchaseInfo {
	private static int itemID = 0;

	public static int getItemID() {
		return itemID;
	}

	public static void setItemID(int itemID) {
		PurchaseInfo.itemID = itemID;
	}

}
