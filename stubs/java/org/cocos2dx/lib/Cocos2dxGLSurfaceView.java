/*
 * Stand-in for cocos2d-x's GL view (the renderer isn't rebuilt here): a plain view that draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Resumes no rendering, unlike the engine's GLSurfaceView-based view.
	 */
	public void onResume() {
	}
}
