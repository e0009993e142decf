/*
 * Shows a countdown box and keeps a given view locked until the time runs out. When the timer
 * finishes it re-enables that view and removes the text.
 */
package com.eltara.golemon;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class MaskView extends AbsoluteLayout {
	TextView txtView;
	private View maskView;
	private int leftTime;
	Handler handler;
	
	public MaskView(Context context, int left, int width, int height, final View view) {
		super(context);
		leftTime = left;
		txtView = new TextView(context);
		txtView.setText(String.valueOf(left));
		txtView.setTextColor(Color.BLACK);
		txtView.setBackgroundResource(R.drawable.lb_left_bg);
		addView(txtView, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		txtView.setGravity(Gravity.CENTER);
		
		maskView = view;
		// The timer runs for left seconds and ticks once per second. The first text is the bare
		// number, and each tick rewrites it as m:ss.
		CountDownTimer countDownTimer = new CountDownTimer(left * 1000, 1000) {
			@Override
			public void onTick(long miniSecond) {
				resetText(this);
			}
			
			@Override
			public void onFinish() {
				enableCheckBox();
			}
		};
		
		countDownTimer.start();
	}
	
	private void resetText(CountDownTimer countDownTimer) {
		leftTime--;
		txtView.setText(getTimeString(leftTime));
		// This stops the timer once this layout has been detached, so ticks stop updating a view
		// that is not shown.
		if (getParent() == null)
			countDownTimer.cancel();
	}
	
	private String getTimeString(int left) {
		int tempMin = left / 60;
		int tempSec = left % 60;
		// For example, 75 becomes "1:15", and 5 becomes "0:05" because of the zero padding.
		return tempMin + ":" + (tempSec < 10 ? "0" : "") + tempSec;
	}
	
	private void enableCheckBox() {
		// The view passed to the constructor is re-enabled, and the countdown text is removed.
		maskView.setEnabled(true);
		removeAllViews();
	}
}
