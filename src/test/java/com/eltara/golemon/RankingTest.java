/*
 * Runs the ranking features against a local RankingServer on the port from Configs.RANKING_URL. It
 * covers posting scores, the friends' ranking with its weekly countdown, hearts from ranking rows,
 * friends' medals, AncyRequest errors and the send cooldown. Each test gets a new server and stops
 * it afterwards.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.android.SocialGraph;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import rankingserver.RankingServer;

public class RankingTest extends GameTest {
	private RankingServer server;

	@Before
	public void startServer() throws Exception {
		server = new RankingServer(URI.create(Configs.RANKING_URL).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Posts a score through the game as the given player. */
	private void postAs(long fbId, int score) throws InterruptedException {
		// fbId decides whose score is posted. It is set back to ME once the server holds the
		// score, so later posts and the ranking belong to the user.
		game.fbId = fbId;
		AndroidDelegate.callAndroidPostScore("leman", score);
		waitFor(() -> server.standings("leman").toString().contains(fbId + "=" + score));
		game.fbId = ME;
	}

	/**
	 * Only a friend's send button carries a String tag, that friend's id, which tells it apart
	 * from the row's other buttons.
	 */
	private static Button sendButton(View row) {
		for (View view : views(row))
			if (view instanceof Button && view.getTag() instanceof String)
				return (Button) view;
		return null;
	}

	private View row(int position) {
		return game.rankingAdapter.getView(position, null, null);
	}

	/** Ann 900, a stranger 700, me 500 and Bob 300 on the server; the ranking shown. */
	private void showRanking() throws InterruptedException {
		// 999 is not a friend, so with four scores posted the ranking should list three.
		signIn();
		postAs(ANN, 900);
		postAs(999, 700);
		postAs(ME, 500);
		postAs(BOB, 300);
		AndroidDelegate.callAndroidShowRanking(0, 0, 450, 300, "leman");
		// Running a single task lets the check see the loading text before the ranking's answer is
		// handled.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(texts(game.findViewById(android.R.id.content)).contains("loading..."));
		// The countdown's tag is set once the ranking has loaded, so both conditions together mark
		// a complete screen.
		waitFor(() -> game.rankingAdapter != null && game.txt_leftTime.getTag() != null);
	}

	@Test
	public void postedScoreIsKeptAndReachesTheServer() throws Exception {
		signIn();
		postAs(ME, 500);
		// A lower second score is posted, yet the device keeps the best, 500, and the server's
		// standing still reads 500.
		AndroidDelegate.callAndroidPostScore("leman", 300);
		waitFor(() -> server.scoresPosted() == 2);
		assertEquals(500, game.getSharedPreferences("data", 0).getInt("leman", 0));
		assertEquals("[100001=500]", server.standings("leman").toString());
	}

	@Test
	public void signedOutScoreIsOnlyKeptOnTheDevice() {
		// Signed out, the score goes only to the data preferences and the server gets nothing.
		AndroidDelegate.callAndroidPostScore("leman", 200);
		assertEquals(200, game.getSharedPreferences("data", 0).getInt("leman", 0));
		assertTrue(server.standings("leman").isEmpty());
	}

	@Test
	public void signedOutRankingOffersLogin() throws Exception {
		AndroidDelegate.callAndroidPostScore("leman", 200);
		AndroidDelegate.callAndroidShowRanking(0, 0, 450, 300, "leman");
		shadowOf(Looper.getMainLooper()).idle();
		View content = game.findViewById(android.R.id.content);
		assertTrue(texts(content).contains("Top Score:200"));
		SocialGraph.signInAs(ME, "Me", "");
		// Clicking every button includes the login button, which signs in as the user set just
		// above.
		for (View view : views(content))
			if (view instanceof Button)
				view.performClick();
		waitFor(() -> game().contains("onLoginCallback"));
	}

	@Test
	public void signedInRankingListsFriendsByScoreWithTheWeekCountdown() throws Exception {
		showRanking();
		assertEquals(3, game.rankingAdapter.getCount());
		// Rows are sorted by score, and in each row the texts at index 1 and 2 hold the name and
		// the score.
		assertEquals("[Ann, 900]", texts(row(0)).subList(1, 3).toString());
		assertEquals("[Me, 500]", texts(row(1)).subList(1, 3).toString());
		assertEquals("[Bob, 300]", texts(row(2)).subList(1, 3).toString());
		// The user's own row has no send button.
		assertNull(sendButton(row(1)));
		// Index 6 of a row's views is the reward image: reward_01 for first place and reward_03
		// for third.
		assertEquals(R.drawable.reward_01, shadowOf(((ImageView) views(row(0)).get(6)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.reward_03, shadowOf(((ImageView) views(row(2)).get(6)).getDrawable()).getCreatedFromResId());
		assertEquals(String.valueOf(ANN), sendButton(row(0)).getTag());

		// The tag holds the seconds left in the week, so it must lie between 1 and 604800.
		long left = (Long) game.txt_leftTime.getTag();
		assertTrue(left > 0 && left <= 7 * 24 * 3600);
		// Three seconds on the looper clock must tick the countdown down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue((Long) game.txt_leftTime.getTag() < left);

		// Job 7 closes the ranking: only the GL view is left in its parent, and the timer is
		// dropped.
		AndroidDelegate.coco2dxCallFunc(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) LemanRemix.mGLView.getParent()).getChildCount());
		assertNull(game.leftCountDownTimer);
	}

	@Test
	public void heartFromTheRankingMasksTheButtonUntilTheWaitEnds() throws Exception {
		showRanking();
		// A heart to Ann creates her request. The rebuilt row then shows the button disabled, with
		// a 3600 second wait.
		sendButton(row(0)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ANN, SocialGraph.requests().get(0).getLong("recipient_uid"));
		View row = row(0);
		Button send = sendButton(row);
		assertFalse(send.isEnabled());
		assertTrue(texts(row).contains("3600"));
		// Past MAX_WAIT plus one second on the looper clock, the same button must be enabled
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configs.MAX_WAIT + 1000));
		assertTrue(send.isEnabled());
	}

	@Test
	public void rowOpensTheFriendsMedals() throws Exception {
		showRanking();
		// Index 2 of a row's views opens MedalActivity for that friend. The screen shows the name,
		// the score and the three medal counts, here 1, 0 and 0.
		views(row(0)).get(2).performClick();
		MedalActivity medals = started(MedalActivity.class);
		waitFor(() -> medals.progressBar.getVisibility() == View.GONE);
		View content = medals.findViewById(android.R.id.content);
		assertEquals("[Ann, 900, 1, 0, 0]", texts(content).toString());
	}

	@Test
	public void medalsStayUpWhenTheServerFails() throws Exception {
		showRanking();
		server.stop();
		views(row(2)).get(2).performClick();
		MedalActivity medals = started(MedalActivity.class);
		// A second request to the stopped server, used only to learn when a failed request has
		// come back; after that the medal screen must still be open, showing zeros.
		final boolean[] failed = { false };
		new AncyRequest(new AncyRequest.IancyRequest() {
			public void onRequestCallback(Bundle body) {
			}

			public void onRequestCallbackError(Bundle body) {
				failed[0] = true;
			}
		}, "getLastReward", new HashMap<String, String>());
		waitFor(() -> failed[0]);
		assertFalse(medals.isFinishing());
		assertEquals("[Bob, 0, 0, 0, 0]", texts(medals.findViewById(android.R.id.content)).toString());
	}

	@Test
	public void unknownCommandIsAnError() throws Exception {
		final List<String> answers = new ArrayList<String>();
		// A command the server does not know must be answered through the error callback, not
		// onRequestCallback.
		new AncyRequest(new AncyRequest.IancyRequest() {
			public void onRequestCallback(Bundle body) {
				answers.add("ok " + body.getString("response"));
			}

			public void onRequestCallbackError(Bundle body) {
				answers.add("error");
			}
		}, "noSuchCommand", new HashMap<String, String>());
		waitFor(() -> !answers.isEmpty());
		assertEquals("[error]", answers.toString());
	}

	@Test
	public void failedRankingRequestIsRetriedAfterAPause() throws Exception {
		// The test expects a failed command to be retried only after a pause longer than half a
		// second, so just one request is seen in that time.
		AndroidDelegate.requestCommand("noSuchCommand", new HashMap<String, String>());
		waitFor(() -> server.requests("noSuchCommand") >= 1);
		Thread.sleep(500);
		assertEquals(1, server.requests("noSuchCommand"));
	}

	@Test
	public void friendsQueryErrorShowsAnEmptyRanking() throws Exception {
		signIn();
		server.stop();
		AndroidDelegate.callAndroidShowRanking(0, 0, 450, 300, "leman");
		shadowOf(Looper.getMainLooper()).idle();
		// The friends part of this answer is an error, so no rows are made and the empty text
		// shows, although users holds a score.
		Bundle answer = new Bundle();
		answer.putString("users", "[{\"fbId\":\"100002\",\"fbScore\":900}]");
		answer.putString("friends", "{\"error_code\":1,\"error_msg\":\"not signed in\"}");
		// Message 5 is delivered straight to the game's handler, as if the ranking query had
		// answered.
		Message msg = game.mFacebookHandler.obtainMessage(5);
		msg.setData(answer);
		msg.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, game.rankingAdapter.getCount());
		assertTrue(texts(game.findViewById(android.R.id.content)).contains("No Score Submited!"));
	}

	@Test
	public void cooldownKeepsARecipientWaiting() throws Exception {
		// Cooldowns are kept per recipient: sending to Ann makes her wait, while Bob can still
		// receive.
		DatabaseHelper db = new DatabaseHelper(game, "Bobster", null, 1);
		assertTrue(db.canSendRequest(ANN));
		long sent = System.currentTimeMillis();
		db.userSent(ANN);
		assertFalse(db.canSendRequest(ANN));
		assertTrue(db.canSendRequest(BOB));
		Thread.sleep(1100);
		int left = db.getLeftTime(ANN);
		// After 1.1 s the time left must be below 3600 seconds, but not below 3600 minus the whole
		// seconds elapsed.
		assertTrue("left " + left, left < 3600 && left >= 3600 - (System.currentTimeMillis() - sent) / 1000);
		// MAX_WAIT is static and counted in milliseconds. At 1000, the 1.1 s already passed ends
		// the wait, and the finally block puts back 3,600,000 for the other tests.
		Configs.MAX_WAIT = 1000;
		try {
			assertTrue(db.canSendRequest(ANN));
		} finally {
			Configs.MAX_WAIT = 60 * 60 * 1000;
		}
	}
}
