/*
 * T-Store IAP library stand-in (billing can't be had here): what the library is started with.
 */
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
