/*
 * Stand-in for cocos2d-x's helper (the engine's sound can't be had here): effects play nothing.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void playEffect(String path, boolean isLoop) {
	}
}
