/*
 * Checks that after start-up the scale and screen-width configs read 1.5 and 800, the GL view's
 * parent is the first child of the activity's content view, and game() contains the
 * nativeMusicResume entry.
 */
package com.eltara.golemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

public class StartupTest extends GameTest {

	@Test
	public void startsOnTheGameScreen() {
		assertEquals(1.5f, Configs.SCALE_NUM, 0.001f);
		assertEquals(800f, Configs.SCREEN_WIDTH, 0f);
		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(content.getChildAt(0), LemanRemix.mGLView.getParent());
		assertTrue(game().contains("game: nativeMusicResume 0"));
	}
}
