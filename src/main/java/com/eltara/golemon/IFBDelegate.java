/*
 * Takes an integer code passed on by AndroidDelegate.coco2dxCallFunc.
 */
package com.eltara.golemon;

public interface IFBDelegate {

	public void postHandlerMsg(int which);

}
