/*
 * T-Store IAP library stand-in (billing can't be had here): an item owned.
 */
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}
