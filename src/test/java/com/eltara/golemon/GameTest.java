/*
 * Base for the Robolectric tests. Each test starts with the English locale, an empty SocialGraph
 * and the screen on, then builds LemanRemix through its full lifecycle while System.err is copied
 * into a buffer that game() reads. Helpers walk view trees, bring up activities the game started,
 * and poll the main looper while background work answers.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.SocialGraph;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Plays the engine: starts LemanRemix on an 800x480 screen and reads what reaches the native stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTest {
	/**
	 * Facebook ids of the signed-in user and of the two friends that signIn adds.
	 */
	static final long ME = 100001, ANN = 100002, BOB = 100003;
	private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
	private PrintStream systemErr;
	ActivityController<LemanRemix> controller;
	LemanRemix game;

	@Before
	public void startGame() {
		// These reset static state that other tests change, such as the Korean locale and the
		// screen-off flag.
		Locale.setDefault(Locale.ENGLISH);
		SocialGraph.clear();
		LemanRemix.callScreenOn();
		systemErr = System.err;
		final PrintStream original = systemErr;
		// Every byte goes both to the buffer and to the real stream, and the PrintStream flushes
		// on println. The copy is installed before the activity is built, so output from startup
		// is captured.
		System.setErr(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				stderr.write(b);
				original.write(b);
			}
		}, true));
		controller = Robolectric.buildActivity(LemanRemix.class).setup();
		game = controller.get();
	}

	@After
	public void restoreStderr() {
		System.setErr(systemErr);
	}

	/** What the native stand-in printed so far. */
	String game() {
		// ByteArrayOutputStream locks on itself, so this read sees whole writes made on other
		// threads.
		synchronized (stderr) {
			return stderr.toString();
		}
	}

	/** The activity that the game started last, brought up as Android would. */
	<T extends Activity> T started(Class<T> type) {
		// The game may post startActivity to the main looper, so the queue is drained before the
		// intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the recorded intent, so extras such as API_RESPONSE reach it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pre-order walk: the root first, then each child's subtree in child order. Tests rely on
	 * these indexes, such as get(6) in RankingTest.
	 */
	static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
		return all;
	}

	/**
	 * Button extends TextView, so buttons are skipped to keep their labels out of the text lists.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(root))
			if (view instanceof TextView && !(view instanceof Button))
				texts.add(((TextView) view).getText().toString());
		return texts;
	}

	static Button button(View root, String text) {
		for (View view : views(root))
			if (view instanceof Button && ((Button) view).getText().toString().equals(text))
				return (Button) view;
		return null;
	}

	/** Runs the main looper until the condition holds; the app's requests answer on other threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of about 10 ms, roughly five seconds, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Signs in through the game's own login job with ann and bob as friends. */
	void signIn() throws InterruptedException {
		SocialGraph.signInAs(ME, "Me", "");
		SocialGraph.addFriend(ANN, "Ann", "");
		SocialGraph.addFriend(BOB, "Bob", "");
		AndroidDelegate.coco2dxCallFunc(0);
		waitFor(() -> game().contains("onLoginCallback"));
	}
}
