/*
 * Shows a two-tab panel built from a JSON response passed in the starting intent: a friends list
 * where checkboxes pick recipients for a heart request, and an incoming-requests list with Accept
 * and Ignore buttons. onCreate parses the response into friendArray and requestArray, which the
 * two adapters read directly for their rows. Checking a friend adds the uid to isSelected, and
 * SEND joins those uids and opens the Facebook apprequests dialog. Recipients from the dialog
 * result are recorded through DatabaseHelper, which also decides per row whether a friend can be
 * picked. Accept and Ignore drop a request from requestArray and issue a Graph API DELETE for it.
 */
package com.eltara.golemon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends Activity  implements View.OnClickListener {
	
	
	/**
	 * Returns 1 when the device's default language is Korean, compared case-insensitively, and 0
	 * for every other language; getLocalizedId switches on this value.
	 */
	public static int getLocalization(){
		final String KO = "ko";
		String lang = Locale.getDefault().getLanguage();
		
		return (KO.equalsIgnoreCase(lang)) ? 1 : 0;
	}
	
	/**
	 * Appends a language suffix to the label and resolves it through Configs, so a Korean device
	 * looks up label_kr and any other device label_en. Any value other than 1 falls into the
	 * English branch.
	 */
	private int getLocalizedId(String label){
		int lang = getLocalization(), localedId = 0;
		
		switch(lang){
		case 1: localedId = Configs.getLocaledId(label + "_kr"); break;
		default: localedId = Configs.getLocaledId(label + "_en"); break;
		}
		
		return localedId;
	}
	
	
	/**
	 * Static, so it can be reached without this activity instance; onCreate replaces it each time
	 * it runs, and a completed send refreshes it.
	 */
	public static FriendListAdapter friendAdapter;
	/**
	 * Size of the centered panel, scaled by Configs.SCALE_NUM; with a scale of 2 the panel is 720
	 * by 460 pixels.
	 */
	float width = 360*Configs.SCALE_NUM, 
		  height = 230*Configs.SCALE_NUM;
	
	ListView listView;
	ListView requestView;
	Button btnFriends,requestBtn;
	Handler handler;
	ProgressDialog dialog;
	/**
	 * Keys are friend uids as boxed Long values taken from checkbox tags, and the value is always
	 * "1", so only the keys matter. onClick reads the keys to build the recipient list.
	 */
	HashMap<Object, String> isSelected;
	/**
	 * Both arrays start empty so the adapters report zero rows if the response cannot be parsed.
	 */
	private JSONArray friendArray = new JSONArray();
	private JSONArray requestArray = new JSONArray();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isSelected = new HashMap<Object, String>();
		Bundle extras = getIntent().getExtras();
		String apiResponse = extras.getString("API_RESPONSE");
		
		// The response must be a JSON array whose element 0 holds the friend rows and element 1
		// the request rows, each under fql_result_set. A parse failure leaves any array not yet
		// assigned empty; if only element 1 is missing, the friends still show.
		try {
			JSONArray jsonData = new JSONArray(apiResponse);
			JSONObject friendsObj = (JSONObject)jsonData.get(0);
			friendArray = (JSONArray)friendsObj.get("fql_result_set");
			JSONObject requestObj = (JSONObject)jsonData.get(1);
			requestArray = (JSONArray)requestObj.get("fql_result_set");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AbsoluteLayout layout = new AbsoluteLayout(this);
		layout.setBackgroundResource(R.drawable.inbox_bg);
		AbsoluteLayout centerLayout = new AbsoluteLayout(this);
		centerLayout.setBackgroundResource(R.drawable.fb_bar1);
		// Centers the panel by offsetting it half the leftover space; with a screen width of 960
		// and a panel width of 720 the panel starts at x 120.
		centerLayout.setLayoutParams(
				new AbsoluteLayout.LayoutParams(
						(int)width,
						(int)height,
						(int)(Configs.SCREEN_WIDTH-width)/2,
						(int)(Configs.SCREEN_HEIGHT-height)/2));
		layout.addView(centerLayout);
		listView = new ListView(this);
		listView.setDividerHeight(0);
		friendAdapter = new FriendListAdapter(this);
		listView.setAdapter(friendAdapter);
		
    	// Height of the tab strip; the data area starts at this offset and is this much shorter
    	// than the panel.
    	int barLayoutHeight = (int)(28*Configs.SCALE_NUM);

		// create bar layout
		AbsoluteLayout barLayout = new AbsoluteLayout(this);
		centerLayout.addView(barLayout, new AbsoluteLayout.LayoutParams(
				(int)width,
				barLayoutHeight,
				0, 0));
		barLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// create data layout
		AbsoluteLayout dataLayout = new AbsoluteLayout(this);
		centerLayout.addView(dataLayout, new AbsoluteLayout.LayoutParams(
				(int)width, 
				(int)(height-barLayoutHeight), 
				0, 
				barLayoutHeight));
		dataLayout.setBackgroundColor(Color.TRANSPARENT);
		
		
		// The friend list is inset 5 scaled units from the top and left and is 10 narrower and 40
		// shorter than the data area, leaving room below it.
		dataLayout.addView(listView, new AbsoluteLayout.LayoutParams(
				(int)(width-10*Configs.SCALE_NUM),
				(int)(height-barLayoutHeight-40*Configs.SCALE_NUM),
				(int)(5*Configs.SCALE_NUM),
				(int)(5*Configs.SCALE_NUM)));
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		requestView = new ListView(this);
		requestView.setDividerHeight(0);
		requestView.setBackgroundColor(Color.TRANSPARENT);
		requestView.setCacheColorHint(Color.TRANSPARENT);
		requestAdapter = new RequestListAdaper(this);
		requestView.setAdapter(requestAdapter);
		// The request list covers the same area without the inset; the two lists are shown one at
		// a time by toggling visibility.
		dataLayout.addView(requestView, new AbsoluteLayout.LayoutParams(
				(int)(width),
				(int)(height-barLayoutHeight-40*Configs.SCALE_NUM),
				0,
				0));
		
		// Final so the tab listeners can hide it; SEND is visible only on the friends tab, and its
		// clicks go to the activity's onClick.
		final Button btnSend = new Button(this);
		btnSend.setOnClickListener(this);
		btnSend.setBackgroundResource(R.drawable.button_m);
		btnSend.setText("SEND");
		layout.addView(btnSend, new AbsoluteLayout.LayoutParams(
				(int)(165*Configs.SCALE_NUM), 
				(int)(55*Configs.SCALE_NUM), 
				(int)(268*Configs.SCALE_NUM), 
				(int)(267*Configs.SCALE_NUM)));
		
		btnFriends = new Button(this);
		btnFriends.setBackgroundResource(getLocalizedId(Configs.INBOX_TAB_2));
		// The tabs split the strip into halves: this one starts 20 scaled units from the left and
		// the other at half the width, and each is 20 scaled units narrower than half.
		barLayout.addView(btnFriends,new AbsoluteLayout.LayoutParams(
				(int)(width/2-20*Configs.SCALE_NUM),
				(int)(barLayoutHeight-10*Configs.SCALE_NUM),
				(int)(20*Configs.SCALE_NUM),
				(int)(10*Configs.SCALE_NUM)));
		// Friends tab: swaps both tab images, shows the friend list and SEND, and hides the
		// request list.
		btnFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Cocos2dxHelper.playEffect("se/button_click.mp3", false);
				btnFriends.setBackgroundResource(getLocalizedId(Configs.INBOX_TAB_2));
				requestBtn.setBackgroundResource(getLocalizedId(Configs.SENDBOX_TAB_1));
				listView.setVisibility(View.VISIBLE);
				requestView.setVisibility(View.GONE);
				btnSend.setVisibility(View.VISIBLE);
			}
		});
		requestBtn = new Button(this);
		barLayout.addView(requestBtn,new AbsoluteLayout.LayoutParams(
				(int)(width/2-20*Configs.SCALE_NUM),
				(int)(barLayoutHeight-10*Configs.SCALE_NUM),
				(int)(width)/2,
				(int)(10*Configs.SCALE_NUM)));
		
		requestBtn.setBackgroundResource(getLocalizedId(Configs.INBOX_TAB_1));
		// Request tab: the mirror of the friends tab, hiding the friend list and SEND and showing
		// the requests.
		requestBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Cocos2dxHelper.playEffect("se/button_click.mp3", false);
				btnFriends.setBackgroundResource(getLocalizedId(Configs.INBOX_TAB_1));
				requestBtn.setBackgroundResource(getLocalizedId(Configs.SENDBOX_TAB_2));
				listView.setVisibility(View.GONE);
				requestView.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.GONE);
			}
		});
		
		listView.setVisibility(View.VISIBLE);
		requestView.setVisibility(View.GONE);
		btnSend.setVisibility(View.VISIBLE);
		
		Button btnBack = new Button(this);
		btnBack.setBackgroundResource(R.drawable.button_m);
		btnBack.setText("BACK");
		layout.addView(btnBack, new AbsoluteLayout.LayoutParams(
				(int)(101*Configs.SCALE_NUM), 
				(int)(43*Configs.SCALE_NUM), 
				(int)(16*Configs.SCALE_NUM), 
				(int)(2*Configs.SCALE_NUM)));
		btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InboxActivity.this.finish();
				}
			});

		setContentView(layout);

		// open on the request tab
		btnFriends.setBackgroundResource(getLocalizedId(Configs.INBOX_TAB_1));
		requestBtn.setBackgroundResource(getLocalizedId(Configs.SENDBOX_TAB_2));
		listView.setVisibility(View.GONE);
		requestView.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.GONE);
	}

	/**
	 * Builds a copy of requestArray without every entry whose request_id matches, asks the Graph
	 * API to DELETE that request, then swaps the copy in. Entries whose request_id cannot be read
	 * are also left out of the copy.
	 */
	private void removeNotification(final String request_id){
		 JSONArray jarr = new JSONArray();
		 for(int i=0;i<requestArray.length();i++){
			 try {
				JSONObject jobj = requestArray.getJSONObject(i);
				String rqid = jobj.getString("request_id");
				if(!rqid.equals(request_id)){
					jarr.put(jobj);
				}
			 } catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 
		final LemanRemix cocos2dxActivity = LemanRemix.cocos2dxActivity;
		Bundle parameters = new Bundle();
		parameters.putString("metadata", "1");
		// The DELETE runs asynchronously and every callback ignores its outcome, so the row
		// disappears locally whether or not the server call succeeds. The last argument is the
		// state object handed back to the listener.
		cocos2dxActivity.mAsyncRunner.request(request_id, parameters, "DELETE",new AsyncFacebookRunner.RequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
			
			@Override
			public void onComplete(String response, Object state) {
				
			}
		}, "delete_"+request_id);
		
		 // Replacing the array and notifying makes getCount and getView read the shorter list on
		 // the next layout pass.
		 requestArray = jarr;
		 requestAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Handles SEND by joining the selected uids into a comma-separated string in HashMap iteration
	 * order; keys 123 and 456 give "123,456,", and then "123,456" once the trailing comma is cut.
	 */
	@Override
	public void onClick(View v){
		Cocos2dxHelper.playEffect("se/button_click.mp3", false);
		Iterator<Map.Entry<Object, String>> iter = isSelected.entrySet().iterator();
		String ids = "";
		while (iter.hasNext()) { 
		    Map.Entry<Object, String> entry = iter.next(); 
		    
		    String key = entry.getKey().toString();
		    ids += key+",";
		}
		// Continues only when the joined string is longer than five characters; an empty selection
		// yields "" and sends nothing.
		if(ids.length()>5){
			ids = ids.substring(0, ids.length()-1);
			final LemanRemix cocos2dxActivity = LemanRemix.cocos2dxActivity;

			Bundle params = new Bundle();
			params.putString("message", getString(getLocalizedId(Configs.SENDHEART)));
	        params.putString("data", "{\"cmd\",\"sendheart\"}");
	        params.putString("to", ids);
	        params.putString("frictionless", "1");

	        // Without a valid session the tap only starts Facebook authorization, whose callbacks
	        // do nothing, so the user must press SEND again after logging in.
	        if(!cocos2dxActivity.facebook.isSessionValid()){
	        	LemanRemix.cocos2dxActivity.facebook.authorize(this, new Facebook.DialogListener() {
					
					@Override
					public void onComplete(Bundle values) {
						
					}
					
					@Override
					public void onFacebookError(FacebookError e) {
						
					}
					
					@Override
					public void onError(DialogError e) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
	        }else{
		   		// Opens the apprequests dialog addressed to the joined uids, with frictionless set
		   		// to "1".
		   		cocos2dxActivity.facebook.dialog(this, "apprequests", params, new Facebook.DialogListener() {
		            public void onComplete(Bundle values) {
		            	
		            	// The selection is cleared once the hearts are sent, so a cancelled or failed
		            	// send keeps it for the next SEND.
		            	isSelected = new HashMap<Object, String>();
		            	onMsgSent(values);
		            	friendAdapter.notifyDataSetChanged();
		            	
		            }

		            public void onFacebookError(FacebookError error) {
		            	
		            }

		            public void onError(DialogError e) {
		            }

		            public void onCancel() {
		            }
		        });
	        }
		}
	}

	
	
	/**
	 * Walks the keys of the dialog's result bundle; for each key whose first two characters are
	 * "to", the value is parsed as a uid and passed to DatabaseHelper.userSent. Every key is
	 * logged by its first two characters.
	 */
	private void onMsgSent(Bundle values) {
		Set<String> keys = values.keySet();
		Iterator<String> iter = keys.iterator();
        while(iter.hasNext()){ 
        	String key = iter.next(); 
        	
        	if(key.substring(0,2).equals("to")){//get user uid
        		// The value of each matching key must be a decimal uid, since Long.parseLong
        		// accepts nothing else.
        		long u_id = Long.parseLong(values.getString(key));
        		// A new DatabaseHelper is opened for each recipient.
        		DatabaseHelper dh = new DatabaseHelper(this, "Bobster", null, 1);
        		dh.userSent(u_id);
        	}
        	String value = values.getString(key);
        	 
		    Log.d("devlog", "key:"+key.substring(0,2)+ " value:" + value);
        }
	
	}
	/**
	 * Adapter over requestArray. getItem and getItemId carry no data, so each row's request id
	 * travels in its button tags.
	 */
	public class RequestListAdaper extends BaseAdapter{
		Context context;
		public RequestListAdaper(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return requestArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject = null;
			try {
				jsonObject = requestArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("devlog", "requestArray:"+position);
			int viewHeight = 60;

			AbsoluteLayout layout = new AbsoluteLayout(context);

			TextView txt_name = new TextView(context);
			// This blank placeholder stays if no friend matches the sender.
			txt_name.setText(" ");
			txt_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int)(200*Configs.SCALE_NUM),
					(int)(viewHeight*Configs.SCALE_NUM),
					(int)(50*Configs.SCALE_NUM),
					0));
			txt_name.setGravity(Gravity.CENTER_VERTICAL);
			txt_name.setTextColor(Color.BLACK);
			layout.addView(txt_name);
			
			// Finds the sender among the friends by comparing sender_uid with uid. Each match sets
			// the name and adds a picture, and a sender missing from friendArray gets neither.
			for(int i=0;i<friendArray.length();i++){
				try {
					JSONObject pobj = friendArray.getJSONObject(i);
					
					if(jsonObject.getLong("sender_uid")==pobj.getLong("uid")){
						txt_name.setText(pobj.getString("name"));
						FBProfilePicture pic = new FBProfilePicture(context, pobj.getString("pic_square"));
						layout.addView(pic, new AbsoluteLayout.LayoutParams(
								(int)(30*Configs.SCALE_NUM), 
								(int)(30*Configs.SCALE_NUM), 
								(int)(20*Configs.SCALE_NUM), 
								(int)(15*Configs.SCALE_NUM)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			TextView txt_view = new TextView(context);
			txt_view.setTextColor(Color.BLACK);
			txt_view.setText(getString(getLocalizedId(Configs.SENDHEART)));
			
			txt_view.setGravity(Gravity.CENTER_VERTICAL);
			// The height of 30 here is in raw pixels, unlike the scaled values around it.
			layout.addView(txt_view,
					new AbsoluteLayout.LayoutParams(
							(int)width, 
							30, 
							(int)(60*Configs.SCALE_NUM), 
							0));
			Button acceptBtn = new Button(context);
			acceptBtn.setBackgroundResource(R.drawable.button_m);
			acceptBtn.setText("Accept");
			layout.addView(acceptBtn,new AbsoluteLayout.LayoutParams(
					(int)(99*Configs.SCALE_NUM),
					(int)(41*Configs.SCALE_NUM),
					(int)(100*Configs.SCALE_NUM),
					(int)(30*Configs.SCALE_NUM)));
			
			Button ignoreBtn = new Button(context);
			ignoreBtn.setBackgroundResource(R.drawable.button_m);
			ignoreBtn.setText("Ignore");
			layout.addView(ignoreBtn,new AbsoluteLayout.LayoutParams(
					(int)(99*Configs.SCALE_NUM),
					(int)(41*Configs.SCALE_NUM),
					(int)(220*Configs.SCALE_NUM),
					(int)(30*Configs.SCALE_NUM)));
		
			// Both buttons carry the request id as their tag, so each button's listener reads the
			// id from the clicked view to know which request to act on.
			try {
				String request_id = jsonObject.getString("request_id");
				acceptBtn.setTag(request_id);
				ignoreBtn.setTag(request_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Without a valid session Accept only starts authorization and leaves the request in
			// place. With one, it plays the click sound, sends the addHeart command through
			// AndroidDelegate, then removes the request.
			acceptBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!LemanRemix.cocos2dxActivity.facebook.isSessionValid()){
			        	LemanRemix.cocos2dxActivity.facebook.authorize(InboxActivity.this, new Facebook.DialogListener() {
							
							@Override
							public void onComplete(Bundle values) {
								
							}
							
							@Override
							public void onFacebookError(FacebookError e) {
								
							}
							
							@Override
							public void onError(DialogError e) {
								
							}
							
							@Override
							public void onCancel() {
								
							}
						});
			        }else{
					Cocos2dxHelper.playEffect("se/button_click.mp3", false);
					String request_id = (String)v.getTag();
					AndroidDelegate.androidFinished("{\"cmd\":\"addHeart\"}");
					removeNotification(request_id);
			        }
				}
			});
			
			// Ignore removes the request without sending addHeart and without checking the
			// session.
			ignoreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Cocos2dxHelper.playEffect("se/button_click.mp3", false);
					String request_id = (String)v.getTag();
					removeNotification(request_id);
				}
			});
			return layout;
		}
		
	}
	class ViewHolder {
		TextView name;
		TextView info;
		ImageView profile_pic;
	}
	RequestListAdaper requestAdapter;
	/**
	 * Adapter over friendArray that also listens to every row's checkbox and keeps isSelected in
	 * step with it.
	 */
	public class FriendListAdapter extends BaseAdapter implements
			CompoundButton.OnCheckedChangeListener {
		private Context context;

		public FriendListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return friendArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject = null;
			
			try {
				jsonObject = friendArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d("devlog", "position:" + position);
			AbsoluteLayout layout = new AbsoluteLayout(context);
			TextView txt_name = new TextView(context);
			int viewHeight = 60;
			
			try {
				txt_name.setText(jsonObject.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			txt_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int)(200*Configs.SCALE_NUM), 
					(int)(viewHeight*Configs.SCALE_NUM), 
					(int)(50*Configs.SCALE_NUM), 
					0));

			txt_name.setGravity(Gravity.CENTER_VERTICAL);
			txt_name.setTextColor(Color.BLACK);

			layout.addView(txt_name);

			try {
				FBProfilePicture pic = new FBProfilePicture(context,jsonObject.getString("pic_square"));
				layout.addView(pic, new AbsoluteLayout.LayoutParams(
						(int)(30*Configs.SCALE_NUM), 
						(int)(30*Configs.SCALE_NUM), 
						(int)(20*Configs.SCALE_NUM), 
						(int)(15*Configs.SCALE_NUM)));

				CheckBox checkBox = new CheckBox(context);
				// The uid is stored as a Long tag, the same type used as the key in isSelected, so
				// the containsKey check below can match it.
				checkBox.setTag(jsonObject.getLong("uid"));
				AbsoluteLayout.LayoutParams cbparam = new AbsoluteLayout.LayoutParams(
						(int)(33*Configs.SCALE_NUM),
						(int)(34*Configs.SCALE_NUM),
						(int)(300*Configs.SCALE_NUM),
						(int)(13*Configs.SCALE_NUM));

				// The mask is the checkbox area grown by 50 in width and 10 in height and shifted
				// 40 left and 5 up, all scaled; with a scale of 1, a 33x34 box at (300,13) gets an
				// 83x44 mask at (260,8).
				AbsoluteLayout.LayoutParams maskLayout = new AbsoluteLayout.LayoutParams(
						(int)(cbparam.width+50*Configs.SCALE_NUM),
						(int)(cbparam.height+10*Configs.SCALE_NUM),
						(int)(cbparam.x-40*Configs.SCALE_NUM),
						(int)(cbparam.y-5*Configs.SCALE_NUM));
						
				// The saved selection is restored before the listener is attached, so re-checking
				// a recreated row does not call onCheckedChanged.
				if (isSelected.containsKey(checkBox.getTag())) {
					checkBox.setChecked(true);
				}
				layout.addView(checkBox,cbparam);
	
				
				// When the database does not allow a send to this uid, the checkbox is disabled
				// and covered by a MaskView given the remaining time from getLeftTime.
				if(checkCanSent(jsonObject.getLong("uid"))){
					
					Log.d("devlog", "can send");
				}else{
					int leftTime = getLeftTime(jsonObject.getLong("uid"));
					MaskView maskView = new MaskView(context, leftTime, maskLayout.width, maskLayout.height, checkBox);
					checkBox.setEnabled(false);
					layout.addView(maskView,maskLayout);
					Log.d("devlog", "can not send:"+leftTime);
				}
				checkBox.setOnCheckedChangeListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return layout;
		}

		/**
		 * Adds the tag on check and removes it on uncheck; checking the same uid twice still
		 * leaves a single entry.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Log.d("devlog", "onCheckedChanged");
			if (isChecked) {
				isSelected.put(buttonView.getTag(), "1");
			} else {
				isSelected.remove(buttonView.getTag());
			}
		}
	}
	
	/**
	 * Each call opens its own DatabaseHelper on the same database name and version, and getView
	 * calls this once per friend row.
	 */
	private boolean checkCanSent(long uid){
		DatabaseHelper dh = new DatabaseHelper(this, "Bobster",null,1);
		return dh.canSendRequest(uid);
	}
	/**
	 * Remaining time for the uid as DatabaseHelper reports it, passed unchanged to MaskView.
	 */
	private int getLeftTime(long uid){
		DatabaseHelper dh = new DatabaseHelper(this, "Bobster",null,1);
		
		return dh.getLeftTime(uid);
	}
}
