/*
 * Shows a friend's medal totals and top score on a centered panel. onCreate parses the "jobj"
 * extra, draws the name, top score, and three medal counters at "0", and shows a spinner. It then
 * sends a "getLastReward" request with the game mode and fbId. onRequestCallback hides the
 * spinner, tallies the reward codes into gold, silver, and copper counts, and shows the highest
 * score.
 */
package com.eltara.golemon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalActivity extends Activity implements AncyRequest.IancyRequest{
	TextView goldTxt;
	TextView silverTxt;
	TextView copperTxt;
	TextView topScoreTxt;
	ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must hold a parseable "jobj" string, because friendInfo.name and fbId are
		// later read from it.
		Bundle b = getIntent().getExtras();
		String jobjStr = b.getString("jobj");
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(jobjStr);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		this.setContentView(mainLayout);

		AbsoluteLayout centerView = new AbsoluteLayout(this);
		centerView.setBackgroundResource(R.drawable.medal_bg);
		// The panel is 480x320 design units scaled by SCALE_NUM and centered on the screen. For
		// example, SCALE_NUM 1.5 on a 1280x720 screen gives a 720x480 panel at (280,120).
		int width = (int)(480 * Configs.SCALE_NUM);
		int height = (int)(320 * Configs.SCALE_NUM);
		mainLayout.addView(centerView, new AbsoluteLayout.LayoutParams(width, height, (int) (Configs.SCREEN_WIDTH - width) / 2,
				(int) (Configs.SCREEN_HEIGHT - height) / 2));

		TextView nameView = new TextView(this);
		nameView.setTextColor(Color.BLACK);
		// Child sizes and offsets use the same 480x320 design coordinates, scaled the same way, so
		// they line up with medal_bg.
		centerView.addView(nameView, new AbsoluteLayout.LayoutParams((int)(259 * Configs.SCALE_NUM), (int)(21 * Configs.SCALE_NUM), (int) (111 * Configs.SCALE_NUM), (int) (66 * Configs.SCALE_NUM)));
		nameView.setGravity(Gravity.CENTER);
		try {
			nameView.setText(jobj.getJSONObject("friendInfo").getString("name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		topScoreTxt = new TextView(this);
		centerView.addView(topScoreTxt, new AbsoluteLayout.LayoutParams((int)(136 * Configs.SCALE_NUM), (int)(21 * Configs.SCALE_NUM), (int)(234 * Configs.SCALE_NUM), (int)(138 * Configs.SCALE_NUM)));
		topScoreTxt.setGravity(Gravity.CENTER);
		// The "0" values stay until the request's callback fills them in.
		topScoreTxt.setText("0");
		
		goldTxt = new TextView(this);
		goldTxt.setTextColor(Color.BLACK);
		goldTxt.setText("0");
		goldTxt.setGravity(Gravity.CENTER);
		 
		silverTxt = new TextView(this);
		silverTxt.setTextColor(Color.BLACK);
		silverTxt.setText("0");
		silverTxt.setGravity(Gravity.CENTER);
		
		copperTxt = new TextView(this);
		copperTxt.setText("0");
		copperTxt.setGravity(Gravity.CENTER);
		copperTxt.setTextColor(Color.BLACK);
		
		centerView.addView(goldTxt, new AbsoluteLayout.LayoutParams((int)(42 * Configs.SCALE_NUM), (int)(21 * Configs.SCALE_NUM), (int)(115 * Configs.SCALE_NUM), (int)(227 * Configs.SCALE_NUM)));
		centerView.addView(silverTxt, new AbsoluteLayout.LayoutParams((int)(42 * Configs.SCALE_NUM), (int)(21 * Configs.SCALE_NUM), (int)(217 * Configs.SCALE_NUM), (int)(227 * Configs.SCALE_NUM)));
		centerView.addView(copperTxt, new AbsoluteLayout.LayoutParams((int)(42 * Configs.SCALE_NUM), (int)(21 * Configs.SCALE_NUM), (int)(322 * Configs.SCALE_NUM), (int)(227 * Configs.SCALE_NUM)));
		
		progressBar = new ProgressBar(this);
		// A 20-unit spinner is centered inside the panel, and it is hidden when the response
		// arrives.
		centerView.addView(progressBar, new AbsoluteLayout.LayoutParams((int)(20 * Configs.SCALE_NUM), (int)(20 * Configs.SCALE_NUM), (int)((width - 20 * Configs.SCALE_NUM) / 2), (int)((height - 20 * Configs.SCALE_NUM) / 2)));
		HashMap<String, String> params = new HashMap<String, String>();
		// If fbId is missing from jobj, the request is still sent, just without it.
		params.put("gameMode", LemanRemix.cocos2dxActivity.gameMode);
		try {
			params.put("fbId", jobj.getString("fbId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This activity is the callback target, so the result arrives in onRequestCallback.
		new AncyRequest(this, "getLastReward", params);

	}

	@Override
	public void onRequestCallback(Bundle bundleData) {
		String response = bundleData.getString("response");
		Log.d("eric", "onRequestCallback:"  + response);
		// The spinner is hidden before parsing, so it disappears even if the response is
		// malformed.
		progressBar.setVisibility(View.GONE);
		try {
			// The response must be an object whose "rw_no" array holds objects, each with an int
			// "rw_no" and a "highestScore".
			JSONArray rw_no = new JSONObject(response).getJSONArray("rw_no");
			int goldCount = 0, silverCount = 0, copperCount = 0;
			for (int i = 0; i < rw_no.length(); i++) {
				JSONObject rw_obj = rw_no.getJSONObject(i);
				int num = rw_obj.getInt("rw_no");
				// Code 0 counts as gold, 1 as silver, and 2 as copper, and other codes are not
				// counted. For example, codes [0,0,2] give gold 2, silver 0, and copper 1.
				switch (num) {
				case 0:
					goldCount++;
					break;
				case 1:
					silverCount++;
					break;
				case 2:
					copperCount++;
					break;
				}
				
				// This is overwritten on every pass, so the last entry's highestScore is the one
				// shown.
				topScoreTxt.setText(rw_obj.getString("highestScore"));
				topScoreTxt.setTextColor(Color.BLACK);
			}
			// The counts are written only after the whole loop succeeds, so a parse error leaves
			// all three at "0".
			goldTxt.setText(String.valueOf(goldCount));
			silverTxt.setText(String.valueOf(silverCount));
			copperTxt.setText(String.valueOf(copperCount));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are ignored, so the spinner keeps showing and the values stay at "0".
	 */
	@Override
	public void onRequestCallbackError(Bundle bundleData) {
		
	}

}
