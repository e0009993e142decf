/*
 * T-Store IAP library stand-in (billing can't be had here): an item's authorisation.
 */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
