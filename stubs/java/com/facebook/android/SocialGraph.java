/*
 * Facebook SDK stand-in's data (the graph is a service that can't be had here): the user who signs in,
 * the user's friends and the app requests, filled by a run or a test. FQL is answered from it for the
 * query shapes that the app sends: friends of me(), me(), both, and app requests to me().
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialGraph {
	private static final Pattern SELECT = Pattern.compile("\\s*SELECT (.+?) FROM (\\w+) WHERE (.*)", Pattern.DOTALL);
	private static final Pattern FRIENDS_OF_ME = Pattern.compile("\\(\\s*SELECT uid2 FROM friend WHERE uid1 = me\\(\\)\\s*\\)");
	private static final Pattern APP_ID = Pattern.compile("app_id = (\\w+)");

	private static JSONObject user;
	private static final List<JSONObject> friends = new ArrayList<JSONObject>();
	private static final List<JSONObject> requests = new ArrayList<JSONObject>();
	private static int lastRequestId;

	public static synchronized void clear() {
		user = null;
		friends.clear();
		requests.clear();
	}

	/** The user who signs in next; with none, sign-in is cancelled. */
	public static synchronized void signInAs(long uid, String name, String picSquare) {
		user = person(uid, name, picSquare);
	}

	public static synchronized void addFriend(long uid, String name, String picSquare) {
		friends.add(person(uid, name, picSquare));
	}

	public static synchronized void addRequest(String requestId, long senderUid, long recipientUid, String appId,
			String message, String data) {
		try {
			requests.add(new JSONObject().put("request_id", requestId).put("sender_uid", senderUid)
					.put("recipient_uid", recipientUid).put("app_id", appId).put("message", message).put("data", data));
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	/** A copy of the app requests, sent or pending. */
	public static synchronized List<JSONObject> requests() {
		return new ArrayList<JSONObject>(requests);
	}

	static synchronized JSONObject user() {
		return user;
	}

	static synchronized List<JSONObject> friends() {
		return new ArrayList<JSONObject>(friends);
	}

	static synchronized String nextRequestId() {
		return String.valueOf(++lastRequestId);
	}

	static synchronized boolean removeRequest(String requestId) {
		for (Iterator<JSONObject> it = requests.iterator(); it.hasNext();) {
			if (it.next().optString("request_id").equals(requestId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	static synchronized JSONArray query(String fql) {
		Matcher select = SELECT.matcher(fql);
		if (user == null || !select.matches())
			throw new FacebookError("unsupported query: " + fql);
		String where = select.group(3);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		// FQL applies the whole WHERE clause, but here only the friend subquery, "uid = me()" and
		// app_id are looked for, so no other condition filters the rows.
		if (select.group(2).equals("user")) {
			if (FRIENDS_OF_ME.matcher(where).find())
				rows.addAll(friends);
			if (FRIENDS_OF_ME.matcher(where).replaceAll("").contains("uid = me()"))
				rows.add(user);
		} else if (select.group(2).equals("apprequest")) {
			Matcher app = APP_ID.matcher(where);
			String wanted = app.find() ? app.group(1) : null;
			for (JSONObject request : requests) {
				if (request.optLong("recipient_uid") == user.optLong("uid") && request.optString("app_id").equals(wanted))
					rows.add(request);
			}
		} else {
			throw new FacebookError("unsupported table: " + select.group(2));
		}
		JSONArray result = new JSONArray();
		try {
			for (JSONObject row : rows) {
				JSONObject projected = new JSONObject();
				for (String column : select.group(1).split(","))
					projected.put(column.trim(), row.get(column.trim()));
				result.put(projected);
			}
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
		return result;
	}

	private static JSONObject person(long uid, String name, String picSquare) {
		try {
			return new JSONObject().put("uid", uid).put("name", name).put("pic_square", picSquare);
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}
}
