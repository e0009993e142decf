/*
 * Facebook SDK stand-in (sign-in and the graph are services that can't be had here): an error of a dialog.
 */
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
