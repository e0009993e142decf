/*
 * Central settings: the ranking server base URL, the record path, screen metrics, the wait period,
 * and a table from localized keys to resource ids. initLocales fills that table with keys made of
 * a base name plus "_en" or "_kr". getLocaledId reads from it, so initLocales must run before any
 * lookup.
 */
package com.eltara.golemon;

import android.util.Log;

import java.util.HashMap;

public class Configs {

	/**
	 * Read once when the class loads, from a system property if it is set, otherwise from a fixed
	 * default. It must end with "/", because callers append "index.php/User/" directly.
	 */
	public static final String RANKING_URL = System.getProperty("golemon.rankingUrl", "http://rank.example/");
	public static final String RECORD_PATH = "BBSL";
	
	/**
	 * These three stay 0 until code assigns them.
	 */
	public static float SCALE_NUM = 0;
	public static float SCREEN_WIDTH = 0;
	public static float SCREEN_HEIGHT = 0;
	/**
	 * 60*60*1000 = 3,600,000 ms, which is one hour. DatabaseHelper compares ages in milliseconds
	 * against it and divides it by 1000 to get seconds.
	 */
	public static int MAX_WAIT = 60*60*1000;
	
	public static final int CONFIRM_QUIT = 0;
	public static String CONFIRM_TITLE_QUIT = "confirm_title_quit";
	public static String CONFIRM_MESSAGE_QUIT = "confirm_message_quit";
	public static String CONFIRM_BTN_CONFIRM = "confirm_btn_confirm";
	public static String CONFIRM_BTN_CANCEL = "confirm_btn_cancel";
	
	public static String INBOX_TAB_1 = "inbox_tab_1";
	public static String INBOX_TAB_2 = "inbox_tab_2";
	
	public static String SENDBOX_TAB_1 = "sendbox_tab_1";
	public static String SENDBOX_TAB_2 = "sendbox_tab_2";
	
	public static String SENDHEART = "send_heart";
	public static String WAIT = "please_wait";
	
	public static String KAKAO_TITLE = "kakao_invite_title";
	public static String KAKAO_MESSAGE = "kakao_invite_message";
	
	/**
	 * Key format is base name + "_en" or "_kr", for example "send_heart_kr".
	 */
	private static HashMap<String, Integer> Locales = new HashMap<String, Integer>();
	
	public static void initLocales(){
		
		Locales.put(CONFIRM_TITLE_QUIT+"_en", R.string.confirm_title_quit_en);
		Locales.put(CONFIRM_TITLE_QUIT+"_kr", R.string.confirm_title_quit_kr);
		
		Locales.put(CONFIRM_MESSAGE_QUIT+"_en", R.string.confirm_message_quit_en);
		Locales.put(CONFIRM_MESSAGE_QUIT+"_kr", R.string.confirm_message_quit_kr);
		
		Locales.put(CONFIRM_BTN_CONFIRM+"_en", R.string.confirm_btn_confirm_en);
		Locales.put(CONFIRM_BTN_CONFIRM+"_kr", R.string.confirm_btn_confirm_kr);
		
		Locales.put(CONFIRM_BTN_CANCEL+"_en", R.string.confirm_btn_cancel_en);
		Locales.put(CONFIRM_BTN_CANCEL+"_kr", R.string.confirm_btn_cancel_kr);
		
		// The tab entries map to drawable ids, not string ids, so callers must load them as
		// images. Their "_en" drawables end in an extra "e".
		Locales.put(SENDBOX_TAB_1+"_kr", R.drawable.request_tab);
		Locales.put(SENDBOX_TAB_1+"_en", R.drawable.request_tabe);
		
		Locales.put(SENDBOX_TAB_2+"_kr", R.drawable.request_tab_focus);
		Locales.put(SENDBOX_TAB_2+"_en", R.drawable.request_tab_focuse);
		
		Locales.put(INBOX_TAB_1+"_kr", R.drawable.friend_tab);
		Locales.put(INBOX_TAB_1+"_en", R.drawable.friend_tabe);
		
		Locales.put(INBOX_TAB_2+"_kr", R.drawable.friend_tab_focus);
		Locales.put(INBOX_TAB_2+"_en", R.drawable.friend_tab_focuse);
		
		Locales.put(SENDHEART+"_en", R.string.send_heart_en);
		Locales.put(SENDHEART+"_kr", R.string.send_heart_kr);
		
		Locales.put(WAIT+"_en", R.string.please_wait_en);
		Locales.put(WAIT+"_kr", R.string.please_wait_kr);
		
		Locales.put(KAKAO_TITLE+"_en", R.string.kakao_invite_title_en);
		Locales.put(KAKAO_TITLE+"_kr", R.string.kakao_invite_title_kr);
		
		Locales.put(KAKAO_MESSAGE+"_en", R.string.kakao_invite_message_en);
		Locales.put(KAKAO_MESSAGE+"_kr", R.string.kakao_invite_message_kr);
		
	}
	
	/**
	 * Map.get returns null for an unknown key, and unboxing that null to int throws
	 * NullPointerException. This happens for a key such as "send_heart_jp", and for any lookup
	 * made before initLocales.
	 */
	public static int getLocaledId(String key){

		Log.d("android_debug","key:"+key+",id:"+Locales.get(key));
		return Locales.get(key);
	}
}
