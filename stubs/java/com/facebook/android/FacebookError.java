/*
 * Facebook SDK stand-in (sign-in and the graph are services that can't be had here): an error answered
 * by the graph.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
