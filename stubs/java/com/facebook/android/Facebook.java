/*
 * Facebook SDK stand-in (sign-in and the graph are services that can't be had here). Sign-in, dialogs and
 * FQL requests are answered from SocialGraph: the user who signs in, the friends and the app requests.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	private final String appId;
	private boolean sessionValid;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		// Only authorize sets this, and nothing here clears it, whereas the SDK checks for an
		// access token that has not expired.
		return sessionValid;
	}

	/** Signs the graph's user in at once; with no user to sign in, the sign-in is cancelled. */
	public void authorize(Activity activity, DialogListener listener) {
		// The SDK's sign-in answers later, through authorizeCallback. Here the listener is called
		// before authorize returns, on the caller's thread.
		if (SocialGraph.user() == null) {
			listener.onCancel();
			return;
		}
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	/** Sign-in ends inside authorize here, so no activity result is waited for. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * "apprequests": a request from the user to each uid in "to" (to every friend without it); completes
	 * with "request" and "to[i]", the recipients' uids.
	 */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		// The SDK opens a web dialog for any action; here only apprequests is handled, and any
		// other action gets onError at once.
		if (!"apprequests".equals(action)) {
			listener.onError(new DialogError("unsupported dialog: " + action));
			return;
		}
		if (!sessionValid) {
			listener.onFacebookError(new FacebookError("not signed in"));
			return;
		}
		String to = params.getString("to");
		List<String> recipients = new ArrayList<String>();
		if (to == null) {
			for (JSONObject friend : SocialGraph.friends())
				recipients.add(friend.optString("uid"));
		} else {
			for (String uid : to.split(","))
				recipients.add(uid.trim());
		}
		String requestId = SocialGraph.nextRequestId();
		Bundle values = new Bundle();
		values.putString("request", requestId);
		for (int i = 0; i < recipients.size(); i++) {
			SocialGraph.addRequest(requestId + "_" + recipients.get(i), SocialGraph.user().optLong("uid"),
					Long.parseLong(recipients.get(i)), appId, params.getString("message"), params.getString("data"));
			values.putString("to[" + i + "]", recipients.get(i));
		}
		listener.onComplete(values);
	}

	/**
	 * Answers on the caller's thread; an error comes back as the graph's error object. The main thread is
	 * refused, as the platform refuses network calls there.
	 */
	public String request(Bundle parameters) throws MalformedURLException, IOException {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new NetworkOnMainThreadException();
		try {
			return answer(parameters);
		} catch (FacebookError e) {
			return "{\"error_code\":1,\"error_msg\":" + JSONObject.quote(e.getMessage()) + "}";
		}
	}

	String answer(Bundle parameters) {
		checkSession();
		String method = parameters.getString("method");
		try {
			if ("fql.query".equals(method))
				return SocialGraph.query(parameters.getString("query")).toString();
			if ("fql.multiquery".equals(method)) {
				JSONObject queries = new JSONObject(parameters.getString("queries"));
				List<String> names = new ArrayList<String>();
				for (Iterator<String> it = queries.keys(); it.hasNext();)
					names.add(it.next());
				Collections.sort(names);
				JSONArray results = new JSONArray();
				for (String name : names)
					results.put(new JSONObject().put("name", name)
							.put("fql_result_set", SocialGraph.query(queries.getString(name))));
				return results.toString();
			}
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
		throw new FacebookError("unsupported method: " + method);
	}

	/** A graph object request; an app request can be deleted. */
	String answer(String graphPath, Bundle parameters, String httpMethod) {
		checkSession();
		if ("DELETE".equals(httpMethod) && SocialGraph.removeRequest(graphPath))
			return "true";
		throw new FacebookError("unsupported request: " + httpMethod + " " + graphPath);
	}

	private void checkSession() {
		if (!sessionValid)
			throw new FacebookError("not signed in");
	}
}
