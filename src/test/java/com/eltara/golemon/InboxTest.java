/*
 * Exercises InboxActivity as the game's job 3 opens it. One tab lists the requests sent to the
 * signed-in user; on the other, ticked friends get hearts and then wait out the cooldown. Accept
 * and SEND are expected to act only with a valid Facebook session, and otherwise only sign in.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.android.Facebook;
import com.facebook.android.SocialGraph;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InboxTest extends GameTest {
	/**
	 * Application id given to the seeded requests and to the signed-out Facebook object.
	 */
	private static final String APP = "YOUR_FACEBOOK_APP_ID";

	/** Signed in with hearts from Ann and from a stranger waiting; the inbox opened by the game. */
	private InboxActivity openInbox() throws Exception {
		signIn();
		SocialGraph.addRequest("r1", ANN, ME, APP, "heart", "{}");
		SocialGraph.addRequest("r2", 999, ME, APP, "heart", "{}");
		// r3 goes from Ann to Bob, not to the user, so it must not appear in the inbox. r2 comes
		// from 999, who is not a friend.
		SocialGraph.addRequest("r3", ANN, BOB, APP, "heart", "{}");
		AndroidDelegate.coco2dxCallFunc(3);
		// peekNextStartedActivity leaves the intent in place, and started then takes it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return started(InboxActivity.class);
	}

	/**
	 * A request counts as pending while SocialGraph still lists its id; deletes complete off the
	 * main thread, so tests poll this.
	 */
	private static boolean pending(String requestId) {
		for (JSONObject request : SocialGraph.requests())
			if (request.optString("request_id").equals(requestId))
				return true;
		return false;
	}

	private static CheckBox checkBox(View row) {
		for (View view : views(row))
			if (view instanceof CheckBox)
				return (CheckBox) view;
		return null;
	}

	@Test
	public void inboxOpensOnTheRequestsToTheUser() throws Exception {
		InboxActivity inbox = openInbox();
		// The raw query answer travels in the API_RESPONSE extra.
		assertTrue(inbox.getIntent().getStringExtra("API_RESPONSE").contains("\"request_id\":\"r2\""));
		assertEquals(View.VISIBLE, inbox.requestView.getVisibility());
		assertEquals(View.GONE, inbox.listView.getVisibility());
		// The request tab starts selected with its focused background, the friends tab keeps the
		// normal one, and SEND is hidden.
		assertEquals(R.drawable.request_tab_focuse, shadowOf(inbox.requestBtn.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.friend_tabe, shadowOf(inbox.btnFriends.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, button(inbox.getWindow().getDecorView(), "SEND").getVisibility());
		assertEquals(2, inbox.requestAdapter.getCount());
		assertEquals("[Ann, sent you a heart]", texts(inbox.requestAdapter.getView(0, null, null)).toString());
		// A sender who is not a friend has no name, so the row shows a single space.
		assertEquals("[ , sent you a heart]", texts(inbox.requestAdapter.getView(1, null, null)).toString());
	}

	@Test
	public void inboxOpensEmptyOnAQueryError() {
		// An answer carrying error_code instead of data must leave both lists empty rather than
		// fail.
		Intent intent = new Intent(game, InboxActivity.class).putExtra("API_RESPONSE", "{\"error_code\":1,\"error_msg\":\"not signed in\"}");
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
		assertEquals(0, inbox.requestAdapter.getCount());
		assertEquals(0, InboxActivity.friendAdapter.getCount());
	}

	@Test
	public void acceptAddsAHeartAndDeletesTheRequest() throws Exception {
		InboxActivity inbox = openInbox();
		// Accept reports addHeart to the game at once and drops the row, while the delete
		// completes later.
		button(inbox.requestAdapter.getView(0, null, null), "Accept").performClick();
		assertTrue(game().contains("game: androidFinished {\"cmd\":\"addHeart\"}"));
		assertEquals(1, inbox.requestAdapter.getCount());
		waitFor(() -> !pending("r1"));
	}

	@Test
	public void ignoreDeletesTheRequestWithoutAHeart() throws Exception {
		InboxActivity inbox = openInbox();
		button(inbox.requestAdapter.getView(1, null, null), "Ignore").performClick();
		assertEquals(1, inbox.requestAdapter.getCount());
		waitFor(() -> !pending("r2"));
		assertFalse(game().contains("addHeart"));
	}

	@Test
	public void acceptSignedOutOnlySignsIn() throws Exception {
		InboxActivity inbox = openInbox();
		// A fresh Facebook object has no session, so Accept only signs in: both rows stay and no
		// heart is added.
		game.facebook = new Facebook(APP);
		button(inbox.requestAdapter.getView(0, null, null), "Accept").performClick();
		assertTrue(game.facebook.isSessionValid());
		assertEquals(2, inbox.requestAdapter.getCount());
		assertFalse(game().contains("addHeart"));
	}

	@Test
	public void heartsGoToTheTickedFriendsWhoThenWait() throws Exception {
		InboxActivity inbox = openInbox();
		inbox.btnFriends.performClick();
		assertEquals(View.VISIBLE, inbox.listView.getVisibility());
		assertEquals(View.GONE, inbox.requestView.getVisibility());
		assertEquals(R.drawable.friend_tab_focuse, shadowOf(inbox.btnFriends.getBackground()).getCreatedFromResId());
		checkBox(InboxActivity.friendAdapter.getView(0, null, null)).setChecked(true);
		checkBox(InboxActivity.friendAdapter.getView(1, null, null)).setChecked(true);
		button(inbox.getWindow().getDecorView(), "SEND").performClick();

		Set<Long> sent = new HashSet<Long>();
		// The three seeded requests come first, so the two hearts are at indexes 3 and 4. Their
		// order is not fixed, hence the set.
		for (JSONObject request : SocialGraph.requests().subList(3, 5)) {
			assertEquals(ME, request.getLong("sender_uid"));
			sent.add(request.getLong("recipient_uid"));
		}
		assertEquals(new HashSet<Long>(Arrays.asList(ANN, BOB)), sent);
		View row = InboxActivity.friendAdapter.getView(0, null, null);
		// After sending, the friend's row disables its check box and shows the wait, 3600 at
		// first.
		assertFalse(checkBox(row).isEnabled());
		assertTrue(texts(row).contains("3600"));
	}

	@Test
	public void sendSignedOutSignsInAndKeepsTheTicksForTheNextSend() throws Exception {
		InboxActivity inbox = openInbox();
		game.facebook = new Facebook(APP);
		inbox.btnFriends.performClick();
		checkBox(InboxActivity.friendAdapter.getView(0, null, null)).setChecked(true);
		button(inbox.getWindow().getDecorView(), "SEND").performClick();
		// The first SEND only signs in and adds no request, yet Ann stays ticked, so the second
		// SEND reaches her.
		assertEquals(3, SocialGraph.requests().size());
		button(inbox.getWindow().getDecorView(), "SEND").performClick();
		assertEquals(ANN, SocialGraph.requests().get(3).getLong("recipient_uid"));
	}

	@Test
	public void sendWithNothingTickedSendsNothing() throws Exception {
		InboxActivity inbox = openInbox();
		inbox.btnFriends.performClick();
		button(inbox.getWindow().getDecorView(), "SEND").performClick();
		// With nothing ticked no request is made, so the count stays at the three seeded ones.
		assertEquals(3, SocialGraph.requests().size());
	}

	@Test
	public void backClosesTheInbox() throws Exception {
		InboxActivity inbox = openInbox();
		button(inbox.getWindow().getDecorView(), "BACK").performClick();
		assertTrue(inbox.isFinishing());
	}
}
