/*
 * Static bridge that the native game code calls for scores, rankings, record backup and server
 * commands. Posting a score takes two round trips. callAndroidPostScore saves the local best,
 * stores the mode and score in static fields, and requests "askSecurityCode". A reply whose cmd is
 * "getSecurityCode" then makes requestCommand hash the returned code and send "postScore" with the
 * stored values. The PHPSESSID field is shared with AncyRequest, so every request reuses one
 * server session. Medal and left-time replies are passed to the activity's callbacks on the worker
 * thread, not on the UI thread.
 */
package com.eltara.golemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDelegate {
	
	
	/**
	 * Must be assigned before coco2dxCallFunc runs, because that method calls through it without a
	 * null check.
	 */
	static IFBDelegate ifbdelegate;
	/**
	 * Written by callAndroidPostScore and read later by the worker that handles the security-code
	 * reply. A second post made before that reply arrives overwrites both fields, so the postScore
	 * request carries the later values.
	 */
	private static String submitGameMode ;
	private static int submitScore ;
	/**
	 * Session id read and written by every request thread in this class and in AncyRequest.
	 */
	public static String PHPSESSID;
	public static void coco2dxCallFunc(int which){
		Log.d("dev","coco2dxCallFunc");
		ifbdelegate.postHandlerMsg(which);
	}
	
	/**
	 * Returns 1 when the activity's login session is valid and 0 otherwise.
	 */
	public static int isLogedIn(){
		
		int loggedIn = 0;
		if(LemanRemix.cocos2dxActivity.facebook.isSessionValid()){
			loggedIn = 1;
		}	
		return loggedIn;
	}
	
	
	public static native void androidFinished(String param);
	public static void callAndroidPostScore(final String gameMode,final int val_score){
		
		Log.d("dev","Post Score:"+val_score);
		SharedPreferences sharedataGet;
		sharedataGet = LemanRemix.cocos2dxActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Defaults to 0 for a mode with no saved score, so the first score for a mode is always
		// saved. Because the test is ">=", an equal score is rewritten. For example, with a best
		// of 120 a score of 95 is not saved.
		int topScore = sharedataGet.getInt(gameMode, 0);
		Log.d("dev","topScore:"+topScore);
		Log.d("dev","gameMode:"+gameMode);
		if(val_score >= topScore){
			
			Log.d("dev","Save Score:"+val_score);
			SharedPreferences.Editor sharedata = LemanRemix.cocos2dxActivity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			sharedata.putInt(gameMode, val_score);
		    sharedata.commit(); 
		}

		// The score is sent to the server whenever the session is valid, even if it did not beat
		// the local best.
		if(LemanRemix.cocos2dxActivity.facebook.isSessionValid()){
			
			submitGameMode = gameMode;
			HashMap<String, String> hmParams = new HashMap<String, String>();
			submitScore = val_score;
			requestCommand("askSecurityCode",hmParams);

	    } 
		
	}
	
	public static void callAndroidShowRanking(int x ,int y,int w ,int h,String gameMode){
		
		// Message code 4 tells the activity's handler to show the ranking view, with its position,
		// size and mode passed in the Bundle.
		Message msg = new Message();
		msg.what = 4;
		Bundle params = new Bundle();
		params.putInt("x", x);
		params.putInt("y", y);
		params.putInt("width", w);
		params.putInt("height", h);
		params.putString("gameMode", gameMode);
		msg.setData(params);
		LemanRemix.cocos2dxActivity.mFacebookHandler.sendMessage(msg);
		
	}
	
	public static void callAndroidSaveRecord(String record){
		
		// Any failure is logged as missing storage, and the record is skipped.
		try {
			FileRecord.getRecorder().saveRecord(record);
		} catch (Exception e) {
			Log.e("android_debug", "no sdcard found, skipped backup");
		}
	}
	
	public static String callAndroidGetRecord() {

		// Returns an empty string when reading fails.
		String record = "";
		try {
			record = FileRecord.getRecorder().getRecord();
		} catch (Exception e) {
			Log.e("android_debug", "no sdcard found, skipped backup");
		}
		return record;
	}
	
	//--------------RANK----------------
	public static void getCurrentMedal(String gameMode){
		
		final HashMap<String, String> hmParams = new HashMap<String, String>();
		// Appending "" turns fbId into its string form, whatever its type.
		hmParams.put("uuid",getUUID());
		hmParams.put("gameMode", gameMode);
		hmParams.put("fbId", LemanRemix.cocos2dxActivity.fbId+"");
		requestCommand("getCurrentMedal",hmParams);
	}
	
	//-----------------RANK---------------
	public static String requestCommand(final String cmd,final HashMap<String, String> hmProp){
		
		
		final String urlString = Configs.RANKING_URL + "index.php/User/" + cmd;
		
		Log.d("dev", "urlString:" + urlString);
		
		final List<NameValuePair> listParams = new ArrayList<NameValuePair>(); 
		// prepare submit parameters
		final HttpEntityEnclosingRequestBase httpRequest = new HttpPost(urlString);
		if(PHPSESSID != null){
			httpRequest.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		} 
		
		Iterator<String> it = hmProp.keySet().iterator( );
		 
		while (it.hasNext()) {
			String key = it.next();
			String value= hmProp.get( key );
			listParams.add(new BasicNameValuePair(key, value));
		}
		
		Runnable run = new Runnable()
	    {
	        public void run()
	        {
	        	try{
	        		httpRequest.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
	        		// submit data and get result
	        		DefaultHttpClient httpClient = new DefaultHttpClient();
	        		HttpResponse httpResponse = httpClient.execute(httpRequest);
	        		CookieStore mCookieStore = httpClient.getCookieStore();
					List<Cookie> cookies = mCookieStore.getCookies();
					for(int i = 0; i < cookies.size() ; i++)
					{
						if("PHPSESSID".equals(cookies.get(i).getName()))
						{
							PHPSESSID = cookies.get(i).getValue();
							break;
						}								
					}
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// get data
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.d("dev","httpResponse:"+strResult);
						// Dispatch follows the body's "cmd" value, so a request for
						// "askSecurityCode" is handled when the reply says "getSecurityCode".
						// Unknown cmd values are ignored. A missing key throws JSONException,
						// which is only printed.
						JSONObject jobj = new JSONObject(strResult);
						String cmd = jobj.getString("cmd");
						Log.d("dev","cmd:"+cmd);
						if(cmd.equals("getSecurityCode")){
							// The server's code, with a fixed prefix, is hashed by MD5 and sent as
							// the "securityCode" parameter of postScore.
							String key = "SECURITY_KEY_PLACEHOLDER" + jobj.getString("code");
							String mdkey = MD5(key);
							String uuid = getUUID();
							String gameMode = submitGameMode;
							String fbId = LemanRemix.cocos2dxActivity.fbId+"";
							// A null friend list is replaced with "" so that the "strFriends"
							// parameter is always sent.
							if(LemanRemix.cocos2dxActivity.strFriends == null){
								LemanRemix.cocos2dxActivity.strFriends = "";
							}
							HashMap<String, String> hmParams = new HashMap<String, String>();
							hmParams.put("uuid",uuid);
							hmParams.put("fbId",fbId);
							hmParams.put("strFriends",LemanRemix.cocos2dxActivity.strFriends);
							hmParams.put("gameMode",gameMode);
							hmParams.put("score",submitScore+"");
							hmParams.put("game","0");
							hmParams.put("securityCode",mdkey);
							// Starts another request thread. The session id stored just above is
							// attached to it.
							requestCommand("postScore",hmParams);
						}else if(cmd.equals("getCurrentMedal")){
							Log.d("dev","getCurrentMetal");
							JSONArray users = jobj.getJSONArray("users");
							LemanRemix.cocos2dxActivity.onGetCurrentMedal(users);
						}else if(cmd.equals("getLeftTime")){
							LemanRemix.cocos2dxActivity.onGetLeftTime(jobj.getLong("sec"));
						}
						
					}else{
						// retry the same request after five seconds, so a failing server is not flooded
						Thread.sleep(5000);
						// The retry rebuilds the request from the same cmd and map on a fresh
						// thread, so it picks up the current session id.
						requestCommand(cmd,hmProp);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    };

	    Thread thread = new Thread(run);
	    thread.start();
	    return null;
	}
	
	/**
	 * Returns "" if the MD5 algorithm is unavailable. Each char is cast to a byte, which keeps
	 * only its low 8 bits, so ASCII input hashes exactly like its bytes.
	 */
	public static String MD5(String source){

		MessageDigest md = null;
		
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
	    	e.printStackTrace();
	    	return "";
        }
		
		char[] charArray = source.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for(int i=0; i<charArray.length; i++){
			byteArray[i] = (byte) charArray[i];
        }

		byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for(int i=0; i<md5Bytes.length; i++){
            int val = ((int) md5Bytes[i])&0xff;
            // Pads single-digit values so that every byte gives two hex digits. For example, 0x0a
            // becomes "0a" rather than "a", and the result is always 32 lowercase characters.
            if(val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
	
	/**
	 * Builds a stable id from three device values. Concatenating with "" turns a null into "null",
	 * so missing values still hash the same way on every call.
	 */
	public static String getUUID(){
	    final TelephonyManager tm = (TelephonyManager)LemanRemix.cocos2dxActivity.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();

	    androidId = "" + android.provider.Settings.Secure.getString(LemanRemix.cocos2dxActivity.getContentResolver(),
	                  android.provider.Settings.Secure.ANDROID_ID);

	    // The upper 64 bits come from the Android id's hash. The lower 64 combine the device-id
	    // hash, shifted into the high half, with the SIM-serial hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uniqueId = deviceUuid.toString();
	    return uniqueId;
	}
	
}
