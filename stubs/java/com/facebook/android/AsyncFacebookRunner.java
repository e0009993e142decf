/*
 * Facebook SDK stand-in (sign-in and the graph are services that can't be had here): runs the
 * Facebook stand-in's requests on a background thread and answers the listener there.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.Callable;

public class AsyncFacebookRunner {

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final Bundle parameters, RequestListener listener) {
		run(new Callable<String>() {
			public String call() {
				return facebook.answer(parameters);
			}
		}, listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			RequestListener listener, Object state) {
		run(new Callable<String>() {
			public String call() {
				return facebook.answer(graphPath, parameters, httpMethod);
			}
		}, listener, state);
	}

	private void run(final Callable<String> request, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				String response;
				try {
					response = request.call();
				} catch (FacebookError e) {
					// The SDK's own runner never calls onFacebookError; an error comes back in
					// onComplete as the error JSON. Here a FacebookError goes to onFacebookError,
					// and any other exception to onIOException.
					listener.onFacebookError(e, state);
					return;
				} catch (Exception e) {
					listener.onIOException(new IOException(e), state);
					return;
				}
				listener.onComplete(response, state);
			}
		}.start();
	}
}
