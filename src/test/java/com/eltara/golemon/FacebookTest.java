/*
 * Checks the Facebook jobs the engine starts through AndroidDelegate.coco2dxCallFunc, using
 * SocialGraph's users and requests. Job 0 signs in and hands over the friends, job 1 sends
 * invites, and job 2 sends the friend list to the game.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.android.SocialGraph;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends GameTest {

	@Test
	public void loginSignsInAndHandsTheGameItsFriends() throws Exception {
		assertEquals(0, AndroidDelegate.isLogedIn());
		signIn();
		assertEquals(1, AndroidDelegate.isLogedIn());
		assertEquals(ME, game.fbId);
		assertEquals(ANN + "," + BOB, game.strFriends);
		assertTrue(game().contains("game: androidFinished {\"cmd\":\"onLoginCallback\",\"loginResult\":\"1\""));

		// signed in, the query runs at once
		SocialGraph.addFriend(300, "Cid", "");
		// Adding a friend after sign-in and rerunning job 0 must refresh strFriends with the new
		// id 300 at its end.
		AndroidDelegate.coco2dxCallFunc(0);
		waitFor(() -> game.strFriends.endsWith(",300"));
	}

	@Test
	public void cancelledSignInLeavesTheUserUnknown() {
		// No user was set with SocialGraph.signInAs, so the login does not complete and the game
		// keeps no id and no friends.
		AndroidDelegate.coco2dxCallFunc(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AndroidDelegate.isLogedIn());
		assertEquals(0, game.fbId);
		assertNull(game.strFriends);
	}

	@Test
	public void inviteSendsTheLocalizedMessageToEveryFriend() throws Exception {
		signIn();
		AndroidDelegate.coco2dxCallFunc(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, SocialGraph.requests().size());
		for (JSONObject request : SocialGraph.requests()) {
			// The expected message begins with a space, so the exact text is part of the check.
			assertEquals(" Let's play Go Lemon together", request.getString("message"));
			assertEquals(ME, request.getLong("sender_uid"));
		}
		// Requests follow friend order, Ann then Bob, so the second one goes to Bob.
		assertEquals(BOB, SocialGraph.requests().get(1).getLong("recipient_uid"));
	}

	@Test
	public void friendListGoesToTheGame() throws Exception {
		signIn();
		AndroidDelegate.coco2dxCallFunc(2);
		waitFor(() -> game().contains("game: androidFinished {\"cmd\":\"onFriendListCallback\",\"friends\":"
				+ "[{\"uid\":100002,\"name\":\"Ann\",\"pic_square\":\"\"},{\"uid\":100003,\"name\":\"Bob\",\"pic_square\":\"\"}]}"));
	}
}
