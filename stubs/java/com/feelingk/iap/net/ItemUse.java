/*
 * T-Store IAP library stand-in (billing can't be had here): an item's use count.
 */
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
