/*
 * Stand-in for cocos2d-x's Java side (the engine can't be had here): the activity that the game runs in.
 * It builds framelayout, the FrameLayout that the game's views are added to, as its content view;
 * onResume, onStop and onActivityResult are the Activity's own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout framelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike cocos2d-x, which also adds its GL view here, this layout starts empty.
		framelayout = new FrameLayout(this);
		setContentView(framelayout);
	}
}
