/*
 * Hosts the cocos2d-x game activity and serves as the Android side of the native game. It handles
 * music resume, purchase and confirm dialogs, invites through the KakaoLink helper and the
 * Facebook features: login, friend list, request inbox and a weekly friend ranking panel. Native
 * code and AndroidDelegate reach the activity through static methods or postHandlerMsg, which post
 * messages to handlers created in onCreate, so the work runs on the UI thread. The ranking flow is
 * a chain of callbacks. showRankingLayer asks AndroidDelegate for medals, onGetCurrentMedal
 * queries friends, message 5 builds the list, and onGetLeftTime with message 8 starts the
 * countdown. State moves between these steps through instance fields such as centerLayoutPosition,
 * rankingArray and txt_leftTime.
 */
package com.eltara.golemon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides running the game view, the activity is the IFBDelegate that AndroidDelegate calls back
 * into, and it listens for ranking list item clicks.
 */
public class LemanRemix extends Cocos2dxActivity implements IFBDelegate,
		AdapterView.OnItemClickListener {

	/**
	 * Static handle to the single running activity; onCreate sets it so that static callbacks and
	 * dialogs can reach an activity instance.
	 */
	public static LemanRemix cocos2dxActivity;
	/**
	 * The GL surface that renders the game; it is created in onCreate and resumed in onResume, so
	 * it is null until onCreate has run.
	 */
	public static Cocos2dxGLSurfaceView mGLView;

	/**
	 * Offset that separates the two purchase paths in one message code. Codes at or above 1000
	 * open GoogleActivity, and -1000 is a no-op removal signal.
	 */
	private final static int IAP_START_CODE = 1000;

	/**
	 * The three static handlers are assigned only in onCreate, so every static entry point that
	 * posts to them needs onCreate to have run first.
	 */
	private static Handler mIngamePurchaseHandler;
	private static Handler mIngameConfirmHandler;
	private static Handler mKakaoHandler;

	/**
	 * Set through callScreenOff and callScreenOn; onResume resumes music only while this is true.
	 */
	static boolean isScreenOn = true;
	/**
	 * True between onResume and onStop; callMusicResume checks it so music does not restart while
	 * the activity is stopped.
	 */
	static boolean isRunning = true;

	/**
	 * Facebook uid of the signed-in user, taken from the second multiquery result in login; the
	 * ranking rows compare against it to hide the send button on the user's own row.
	 */
	public long fbId;
	/**
	 * Comma-separated friend uids set by login. It stays null until a login query completes, which
	 * showRankingLayer uses as its signal to log in first.
	 */
	public String strFriends;
	ListView playerRankingView;
	RankingAdapter rankingAdapter;
	Handler mFacebookHandler;
	public int currentComplete;
	TextView loadingText;
	View tstoreview;
	ProgressDialog dialog;
	public Intent inboxIntent;
	String gameMode;
	private AbsoluteLayout centerLayout;
	/**
	 * The bundle passed to showRankingLayer, kept so that later steps and the adapter can size
	 * views from its width and height.
	 */
	private Bundle centerLayoutPosition;
	private AbsoluteLayout rankingLayout;
	/**
	 * Users from the medal data that matched a Facebook friend, each carrying a friendInfo object;
	 * it backs RankingAdapter.
	 */
	private JSONArray rankingArray;

	private String encoding = "UTF-8";

	/**
	 * Ticks once a second to redraw the remaining-time label. It is cancelled in resetLeftTime
	 * before a new one starts and in removeRankingView.
	 */
	CountDownTimer leftCountDownTimer;
	TextView txt_leftTime;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

	static {
		// The native library must be loaded before any native method declared at the end of the
		// class is called.
		System.loadLibrary("game");
	}

	/**
	 * Marks the activity running before resuming the GL view. It resumes music only if the screen
	 * was not reported off.
	 */
	@Override
	protected void onResume() {
		isRunning = true;
		super.onResume();
		mGLView.onResume();

		if (isScreenOn) {
			nativeMusicResume(0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
	}

	/**
	 * Resumes music only while the activity is between onResume and onStop.
	 */
	public static void callMusicResume() {
		if (isRunning)
			nativeMusicResume(0);
	}

	public static void callScreenOff() {
		isScreenOn = false;
	}

	public static void callScreenOn() {
		isScreenOn = true;
	}

	/**
	 * Maps the device language to the index used by getLocalizedString and inviteFriend: 1 for
	 * Korean ("ko"), 0 for anything else.
	 */
	@SuppressWarnings("unused")
	public static int getLocalization() {
		
		int ret_value = 0;
		String lang = Locale.getDefault().getLanguage();

		if ("ko".equalsIgnoreCase(lang)) {
			ret_value = 1;
		} else {
			ret_value = 0;
		}
		return ret_value;
	}

	/**
	 * Stores the item id, then posts itemID + 1000 so that the purchase handler picks
	 * GoogleActivity. For example, item 3 becomes message 1003.
	 */
	public static void onGooglePurchase(int itemID) {
		PurchaseInfo.setItemID(itemID);
		Message msg = new Message();
		msg.what = itemID + IAP_START_CODE;
		mIngamePurchaseHandler.sendMessage(msg);
	}

	/**
	 * Posts -1000, which the purchase handler matches to neither branch, so no activity is
	 * started.
	 */
	public static void removeTStoreIAP() {
		Message msg = new Message();
		msg.what = -IAP_START_CODE;
		mIngamePurchaseHandler.sendMessage(msg);
	}

	/**
	 * Posts the raw index. Indexes below 1000 other than -1000 open LemanIAPActivity; an index of
	 * 1000 or more would instead be taken as the Google path.
	 */
	public static void onPurchase(int itemIndex) {
		PurchaseInfo.setItemID(itemIndex);
		Message msg = new Message();
		msg.what = itemIndex;
		mIngamePurchaseHandler.sendMessage(msg);
	}

	/**
	 * Hands a confirm type to the UI thread, where mIngameConfirmHandler builds the dialog for it.
	 */
	public static void onConfirm(int confirmType) {
		Message msg = new Message();
		Log.d("android_debug", "confirmType: "+ confirmType);
		msg.what = confirmType;
		mIngameConfirmHandler.sendMessage(msg);
	}
	
	/**
	 * Builds a resource key by adding "_kr" for Korean or "_en" otherwise. Configs.getLocaledId
	 * resolves that key to a string resource id, so both variants must exist for every id passed
	 * in.
	 */
	private String getLocalizedString(String id) {
		
		int lang = getLocalization();
		String ret_string = null;
		
		switch(lang) {
			case 1: 
				ret_string = getString(Configs.getLocaledId(id + "_kr"));
				break;
			default:
				ret_string = getString(Configs.getLocaledId(id + "_en"));
				break;
		}
		
		return ret_string;
	}
	
    /**
     * The message carries no data; mKakaoHandler runs sendAppData on the UI thread.
     */
    public static void sendInviteOnKakao() {
    	Message msg = new Message();
    	mKakaoHandler.sendMessage(msg);
    }
    
    /**
     * Sends an app link carrying two metadata maps, one for Android and one for iOS, with the
     * localized message and title and this package's name and version name. getPackageInfo can
     * throw NameNotFoundException, which mKakaoHandler catches and logs.
     */
    @SuppressWarnings("unused")
	public void sendAppData() throws PackageManager.NameNotFoundException {

        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", "market://details?id=com.eltara.golemon");
        metaInfoAndroid.put("executeurl", "kakaoLinkTest://starActivity");

        // iOS 용 기기타입, 설치 URL, 실행 URL 을 넣습니다.
        Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        metaInfoIOS.put("os", "ios");
        metaInfoIOS.put("devicetype", "phone");
        metaInfoIOS.put("installurl", "https://itunes.apple.com/app/id579476298?mt=8");
        metaInfoIOS.put("executeurl", "kakaoLinkTest://starActivity");
        
        metaInfoArray.add(metaInfoAndroid);
        metaInfoArray.add(metaInfoIOS);

        // When the link intent is not available, the user sees an alert and nothing is sent.
        KakaoLink kakaoLink = KakaoLink.getLink(this.getApplicationContext());

        if (!kakaoLink.isAvailableIntent()) {
            alert("Not installed KakaoTalk.");
            return;
        }

        kakaoLink.openKakaoAppLink(this, "http://link.kakao.com/?test-android-app", getLocalizedString(Configs.KAKAO_MESSAGE),
                getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                getLocalizedString(Configs.KAKAO_TITLE), encoding, metaInfoArray);
    }
    
    @SuppressWarnings("unused")
    private void alert(String message) {
    	
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

	/**
	 * Sets up the game view, the screen scale written to Configs and every handler that the static
	 * and delegate entry points post to. Configs.initLocales runs before any localized string
	 * lookup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mGLView = new Cocos2dxGLSurfaceView(this);
		framelayout.addView(mGLView);

		Configs.initLocales();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created on the UI thread, so messages posted from other threads are handled on the UI
		// thread, where starting activities is allowed.
		mIngamePurchaseHandler = new Handler() {

			public void handleMessage(Message msg) {

				Log.e("", "starting payment");
				// Example: onGooglePurchase(2) posts 1002 and opens GoogleActivity, while
				// onPurchase(2) posts 2 and opens LemanIAPActivity.
				if (msg.what >= IAP_START_CODE) {
					Intent intent = new Intent();
					intent.setClass(LemanRemix.this, GoogleActivity.class);
					startActivity(intent);
				} else if (msg.what != -IAP_START_CODE) {
					Intent intent = new Intent();
					intent.setClass(LemanRemix.this, LemanIAPActivity.class);
					startActivity(intent);
				}
				Log.e("", "payed");
			}
		};

		mIngameConfirmHandler = new Handler() {
			
			public void handleMessage(Message msg) {

				String sDialogTitle = "";
				String sDialogMessage = "";
				
				// The value is final because the button listeners below read it after
				// handleMessage has returned.
				final int requestType = msg.what;
				
				// 0 asks to quit the game
				switch (requestType) {
					case Configs.CONFIRM_QUIT:
						sDialogTitle = getLocalizedString(Configs.CONFIRM_TITLE_QUIT);
						sDialogMessage = getLocalizedString(Configs.CONFIRM_MESSAGE_QUIT);
						break;
				}

				// Only CONFIRM_QUIT fills in a title and message. Any other type shows a dialog
				// with empty text, and its confirm button is passed to native code.
				new AlertDialog.Builder(cocos2dxActivity)
					.setTitle(sDialogTitle)
					.setMessage(sDialogMessage)
					.setPositiveButton(getLocalizedString(Configs.CONFIRM_BTN_CONFIRM),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									switch (requestType) {
	
										case Configs.CONFIRM_QUIT:
											Log.d("android_debug", "quit game...");
											// Quitting ends the whole process instead of finishing
											// the activity.
											System.exit(0);
											break;
		
										default:
											Log.d("android_debug", "confirm what: "+ requestType);
				            				dialog.dismiss();
				            				// Native code receives the confirmed type only after
				            				// the dialog is dismissed. Cancel and back only
				            				// dismiss, so native code is not notified.
				            				nativeConfirmProcess(requestType);
				            				
											break;
									} // switch
							} // onClick
						}) // PositiveButton
						.setNegativeButton(getLocalizedString(Configs.CONFIRM_BTN_CANCEL),
							new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
								if (dialogInterface != null) {
									dialogInterface.dismiss();
								}
							}
						})
						.show();
				} // handleMessage
		}; // Handler

		// Scales against a 480x320 design and keeps the smaller ratio so the layout fits both
		// ways. Example: 800x480 gives 1.667 by width and 1.5 by height, so SCALE_NUM becomes 1.5.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float defaultWidth = 480.0f;
		float widthScale = metrics.widthPixels / defaultWidth;
		float defaultHeight = 320.0f;
		float heightScale = metrics.heightPixels / defaultHeight;
		float scaleNum = widthScale;

		if (scaleNum > heightScale)
			scaleNum = heightScale;

		Configs.SCALE_NUM = scaleNum;
		Configs.SCREEN_WIDTH = metrics.widthPixels;
		Configs.SCREEN_HEIGHT = metrics.heightPixels;

		// Registers this activity as the delegate before any Facebook message can arrive.
		AndroidDelegate.ifbdelegate = this;
		cocos2dxActivity = this;

		// Dispatches the Facebook message ids 0 to 8 that postHandlerMsg, onGetCurrentMedal,
		// onGetLeftTime and the send-heart dialog post.
		mFacebookHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 0:
					login();
					break;

				case 1:
					inviteFriend();
					break;

				case 2:
					// The friend query goes to the network, which the main thread may not do.
					new Thread() {
						public void run() {
							getFriendList();
						}
					}.start();
					break;

				case 3:
					showInbox();
					break;

				case 4:
					showRankingLayer(msg.getData());
					break;

				// Case 5 has no break, so after building the list it also runs case 6 and
				// refreshes the adapter.
				case 5:
					showRankingListView(msg.getData());
				case 6:
					resetRankingView();
					break;

				// Case 7 also falls into case 8. removeRankingView has just cleared txt_leftTime,
				// so resetLeftTime then finds no label and starts no timer.
				case 7:
					removeRankingView();
				case 8:
					resetLeftTime(msg.getData());
					break;
				}
			}
		};
		
		// Runs sendAppData on the UI thread because it opens another app and may show an alert.
		mKakaoHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					sendAppData();
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("android_debug", e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Opens the app request dialog with a message chosen by getLocalization. The listener ignores
	 * all results, so the game gets no callback.
	 */
	private void inviteFriend() {

		Log.d("eric", "inviteFriend");

		Bundle params = new Bundle();

		int lang = getLocalization();

		switch (lang) {
			case 1: 
				params.putString("message", " \u00cd\u221e\u00f4\u00cf\u00f9\u00a5 \"\u00ce\u00e3\u00a8\u00ce\u2020\u00a7\u00ce\u00f9\u00ba \u00ce\u2020\u00e0\u00ce\u2122\u00a8\" \u00cc\u00ee\u00e5\u00ce\u2020\u00e0\u00cf\u00f9\u00a5 \u00cc\u00ef\u00a5\u00cf\u00f6\u00ee");
				break;
			default:
				params.putString("message", " Let's play Go Lemon together");
				break;
		}

		// Extra dialog parameters restrict the friend picker and ask for frictionless requests.
		params.putString("method", "getAppUsersFriendsNotUsing");
		params.putString("notification_text", "Check this out");
		params.putString("frictionless", "1");

		facebook.dialog(this, "apprequests", params,
				new Facebook.DialogListener() {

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
	}

	/**
	 * With a valid session, the friend and self queries run at once. Otherwise the code authorizes
	 * first and runs the same queries in the authorize callback. Both paths finish with the same
	 * parse and the same onLoginCallback message to AndroidDelegate.
	 */
	private void login() {

		if (facebook.isSessionValid()) {

			Bundle params = new Bundle();
			params.putString("method", "fql.multiquery");
			// requesting a batch call here, to query.
			JSONObject jsonFQL = new JSONObject();
			try {
				jsonFQL.put(
						"query1",
						"SELECT uid, name  FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()  )");
				jsonFQL.put("query2",
						" SELECT uid, name  FROM user WHERE uid = me() ");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Both FQL queries go in one multiquery request, keyed query1 for friends and query2
			// for the user.
			params.putString("queries", jsonFQL.toString());

			// Any progress dialog that is still showing is closed first, because the field holds
			// only one dialog at a time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = ProgressDialog.show(this, "",
					getLocalizedString(Configs.WAIT), true, true);

			// Only onComplete closes the progress dialog; the error callbacks just log.
			mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {

				@Override
				public void onIOException(IOException e, Object state) {
					Log.d("eric", "onIOException:");
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					Log.d("eric", "onFileNotFoundException:");
				}

				@Override
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					Log.d("eric", "onMalformedURLException:");
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					Log.d("eric", "onFacebookError:");
				}

				@Override
				public void onComplete(String response, Object state) {

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					Log.d("eric", "onComplete:" + response);

					try {

						// The code takes element 0 as the friend result set and element 1 as the
						// user's own row.
						JSONArray res = new JSONArray(response);
						JSONArray friends = res.getJSONObject(0)
								.getJSONArray("fql_result_set");
						strFriends = "";

						// Joins the uids with commas and no trailing comma. For example, uids 11,
						// 22 and 33 give "11,22,33", and no friends gives "".
						for (int i = 0; i < friends.length(); i++) {
							JSONObject friend = (JSONObject) friends.get(i);
							strFriends += friend.getLong("uid")
									+ (i == friends.length() - 1 ? "" : ",");
						}

						fbId = res.getJSONObject(1).getJSONArray(
								"fql_result_set").getJSONObject(0)
								.getLong("uid");

						// The message to the game is a fixed JSON string with loginResult "1". The
						// parsed friends and id stay in strFriends and fbId.
						String jsonData = "{" + "\"cmd\":"
								+ "\"onLoginCallback\"," + "\"loginResult\":"
								+ "\"" + "1" + "\"," + "\"userDic\":" + "{"
								+ "\"name\":" + "\"" + "aaa" + "\"" + "},"
								+ "\"friends\":" + "\"" + "bbb" + "\"" + "}";

						AndroidDelegate.androidFinished(jsonData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// After a successful authorize, the callback repeats the valid-session path, so any
			// change to the query or parsing must be made in both places.
			facebook.authorize(LemanRemix.cocos2dxActivity,
					new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {
							e.printStackTrace();
							Log.d("eric", "fberror");
						}

						@Override
						public void onError(DialogError e) {
							Log.d("eric", "onError");
						}

						@Override
						public void onComplete(Bundle values) {
							Log.d("eric", "complete");

							Bundle params = new Bundle();
							params.putString("method", "fql.multiquery");
							// requesting a batch call here, to query.
							JSONObject jsonFQL = new JSONObject();
							try {
								jsonFQL.put(
										"query1",
										"SELECT uid, name  FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()  )");
								jsonFQL.put("query2",
										" SELECT uid, name  FROM user WHERE uid = me() ");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							params.putString("queries", jsonFQL.toString());

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							dialog = ProgressDialog.show(LemanRemix.this, "",
									getLocalizedString(Configs.WAIT), true, true);

							mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {

								@Override
								public void onIOException(IOException e,
										Object state) {
									Log.d("eric", "onIOException:");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException e, Object state) {
									Log.d("eric", "onFileNotFoundException:");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException e, Object state) {
									Log.d("eric", "onMalformedURLException:");
								}

								@Override
								public void onFacebookError(FacebookError e,
										Object state) {
									Log.d("eric", "onFacebookError:");
								}

								@Override
								public void onComplete(String response,
										Object state) {

									if (dialog.isShowing()) {
										dialog.dismiss();
									}

									Log.d("eric", "onComplete:" + response);

									try {

										JSONArray res = new JSONArray(response);
										JSONArray friends = res
												.getJSONObject(0).getJSONArray(
														"fql_result_set");
										strFriends = "";

										for (int i = 0; i < friends.length(); i++) {
											JSONObject friend = (JSONObject) friends
													.get(i);
											strFriends += friend.getLong("uid")
													+ (i == friends.length() - 1 ? ""
															: ",");
										}

										fbId = res.getJSONObject(1)
												.getJSONArray("fql_result_set")
												.getJSONObject(0)
												.getLong("uid");

										String jsonData = "{" + "\"cmd\":"
												+ "\"onLoginCallback\","
												+ "\"loginResult\":" + "\""
												+ "1" + "\"," + "\"userDic\":"
												+ "{" + "\"name\":" + "\""
												+ "aaa" + "\"" + "},"
												+ "\"friends\":" + "\"" + "bbb"
												+ "\"" + "}";

										AndroidDelegate
												.androidFinished(jsonData);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onCancel() {
							Log.d("eric", "onCancel");
						}
					});
		}
	}

	/**
	 * Makes a blocking request, so it must run off the UI thread; the handler starts it on a new
	 * thread for message 2.
	 */
	private void getFriendList() {

		try {
			Log.d("eric", "getFriendList");
			Bundle params = new Bundle();
			params.putString("method", "fql.query");
			params.putString(
					"query",
					"SELECT uid, name , pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()  )");

			String response = facebook.request(params);

			// The raw response text is spliced in as the value of "friends", so the result is
			// valid JSON only when the response is itself a JSON value.
			response = "{" + "\"cmd\":" + "\"onFriendListCallback\","
					+ "\"friends\":" + response + "}";

			Log.d("eric", response);
			AndroidDelegate.androidFinished(response);
		} catch (MalformedURLException e) {
			Log.d("eric", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("eric", "IOException");
			e.printStackTrace();
		}
	}

	/**
	 * Fetches friends with their pictures and the user's pending app requests in one multiquery.
	 * On success it passes the raw response text to InboxActivity.
	 */
	private void showInbox() {

		Bundle params = new Bundle();
		params.putString("method", "fql.multiquery");
		// requesting a batch call here, to query.
		JSONObject jsonFQL = new JSONObject();
		try {

			jsonFQL.put("query1",
					"SELECT uid, name,pic_square  "
							+ "FROM user WHERE uid IN "
							+ "(SELECT uid2 FROM friend WHERE uid1 = me()  ) ");

			jsonFQL.put(
					"query2",
					" SELECT recipient_uid, request_id, app_id,message,data,"
							+ "sender_uid FROM apprequest WHERE recipient_uid = me() "
							+ "AND app_id = YOUR_FACEBOOK_APP_ID ");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.putString("queries", jsonFQL.toString());

		dialog = ProgressDialog.show(this, "",
				getLocalizedString(Configs.WAIT), true, true);

		// Every callback closes the progress dialog, so it does not stay up after a failure.
		mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onIOException(IOException e, Object state) {
				dialog.dismiss();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				dialog.dismiss();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				dialog.dismiss();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				dialog.dismiss();
			}

			@Override
			public void onComplete(String response, Object state) {

				Log.d("eric", response);

				dialog.dismiss();

				inboxIntent = new Intent();
				inboxIntent.setClass(LemanRemix.this, InboxActivity.class);
				inboxIntent.putExtra("API_RESPONSE", response);
				startActivity(inboxIntent);
			}
		});
	}

	/**
	 * Builds the ranking panel at the x, y, width and height given in the bundle. With no session,
	 * it shows the saved top score and a login button. With a session and a loaded friend list, it
	 * shows "loading..." and requests medal data, and the chain continues in onGetCurrentMedal.
	 */
	private void showRankingLayer(Bundle data) {

		rankingLayout = new AbsoluteLayout(this);
		centerLayout = new AbsoluteLayout(this);

		centerLayout.setBackgroundColor(Color.TRANSPARENT);
		centerLayoutPosition = data;
		rankingLayout.addView(centerLayout, new AbsoluteLayout.LayoutParams(
				data.getInt("width"), data.getInt("height"),
				data.getInt("x"), data.getInt("y")));

		// With a valid session but no friend list yet, it logs in and returns before rankingLayout
		// is added to the frame, so no panel appears on this call.
		if (facebook.isSessionValid()) {

			if (this.strFriends == null) {
				login();
				return;
			}

			loadingText = new TextView(this);
			loadingText.setText("loading...");
			loadingText.setGravity(Gravity.CENTER);
			centerLayout.addView(loadingText,
					new AbsoluteLayout.LayoutParams(data.getInt("width"), data
							.getInt("height"), 0, 0));

			// AndroidDelegate.getCurrentMedal starts the medal lookup for this mode;
			// onGetCurrentMedal is the step that receives a users array.
			gameMode = data.getString("gameMode");
			AndroidDelegate.getCurrentMedal(gameMode);

		} else {
			// fb login btn
			int originWidth = 173;
			int originHeight = 58;

			// Sizes are scaled to a panel 200 units high. For example, height 200 and width 400
			// give scale 1 and a 173x58 button at (113, 71).
			float scaleNum = centerLayoutPosition.getInt("height") / 200.0f;
			Log.d("eric", "scalenum:" + scaleNum);

			// The top score is read from the "data" preferences under "leman" and shows 0 if none
			// is stored.
			SharedPreferences sharedata = this.getSharedPreferences("data",
					MODE_PRIVATE);

			TextView highScore = new TextView(cocos2dxActivity);
			int score = sharedata.getInt("leman", 0);

			highScore.setText("Top Score:" + score);
			highScore.setTextColor(Color.BLACK);
			highScore.setTextSize(18);
			Typeface face = Typeface.createFromAsset(getAssets(),
					"fonts/NanumGothic.ttf");
			highScore.setTypeface(face);
			centerLayout.addView(highScore,
					new AbsoluteLayout.LayoutParams(
							(int) (173 * scaleNum), (int) (30 * scaleNum),
							(int) (20 * scaleNum), (int) (20 * scaleNum)));

			Button btnLogin = new Button(this);
			btnLogin.setBackgroundResource(R.drawable.fblogin);

			int mAbsoluteWidth = (int) (originWidth * scaleNum);
			int mAbsoluteHeight = (int) (originHeight * scaleNum);
			int mPageX = (int) ((centerLayoutPosition.getInt("width") - originWidth
					* scaleNum) / 2);
			int mPageY = (int) ((centerLayoutPosition.getInt("height") - originHeight
					* scaleNum) / 2);
			centerLayout
					.addView(btnLogin, new AbsoluteLayout.LayoutParams(
							mAbsoluteWidth, mAbsoluteHeight, mPageX, mPageY));

			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					login();
				}
			});
			Log.d("eric", "is not isSessionValid ");
		}

		// The layer is attached only after its children are added, on either branch that reaches
		// this point.
		framelayout.addView(rankingLayout);
	}

	/**
	 * Queries the user and all friends with names and pictures. It then posts message 5 with the
	 * users array and the raw response as strings, so showRankingListView can join them on the UI
	 * thread. The failure callbacks are empty, so on an error nothing is posted.
	 */
	public void onGetCurrentMedal(final JSONArray users) {

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString(
				"query",
				"SELECT uid, name,pic_square  "
						+ "FROM user WHERE uid IN "
						+ "(SELECT uid2 FROM friend WHERE uid1 = me()  ) or uid = me() ");

		Log.d("eric", "running fql.query");
		mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d("eric", "running fql.query finished");

				Bundle params = new Bundle();
				params.putString("users", users.toString());
				params.putString("friends", response);

				Message msg = new Message();
				msg.what = 5;
				msg.setData(params);
				mFacebookHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Runs only while no list exists; removeRankingView resets playerRankingView to allow a
	 * rebuild. It relies on loadingText and centerLayoutPosition from the session branch of
	 * showRankingLayer.
	 */
	private void showRankingListView(Bundle data) {

		if (playerRankingView == null) {
			loadingText.setText("");
			rankingArray = new JSONArray();

			try {
				JSONArray users = new JSONArray(data.getString("users"));
				JSONArray friends = new JSONArray(data.getString("friends"));

				// Nested join: each user whose fbId equals a friend's uid gets that friend object
				// as friendInfo and is added. The list keeps the order of the users array, and a
				// uid listed twice in friends adds the user twice.
				for (int i = 0; i < users.length(); i++) {

					JSONObject user = (JSONObject) users.get(i);

					for (int j = 0; j < friends.length(); j++) {

						JSONObject friend = (JSONObject) friends.get(j);

						// fbId is stored as a string, so it is parsed to long before comparing
						// with the numeric uid.
						long userId = Long.parseLong(user.getString("fbId"));
						long uid = friend.getLong("uid");
						if (userId == uid) {
							user.put("friendInfo", friend);
							rankingArray.put(user);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.playerRankingView = new ListView(this);
			playerRankingView.setDividerHeight(0);
			playerRankingView.setOnItemClickListener(this);
			rankingAdapter = new RankingAdapter(this);
			playerRankingView.setAdapter(rankingAdapter);

			// An empty join leaves the list empty and puts the message in the loading label behind
			// it.
			if (rankingArray.length() == 0) {
				loadingText.setText("No Score Submited!");
			}

			playerRankingView.setBackgroundColor(Color.TRANSPARENT);
			playerRankingView.setCacheColorHint(Color.TRANSPARENT);

			// The header strip is 30 scaled units tall; the list fills the rest of the panel below
			// it.
			float scaleNum = centerLayoutPosition.getInt("height") / 200.0f;
			int weekHeight = (int) (30 * scaleNum);

			txt_leftTime = new TextView(this);
			txt_leftTime.setText(" ");
			txt_leftTime.setTextColor(Color.BLACK);
			txt_leftTime.setGravity(Gravity.RIGHT);
			// The remaining time arrives later through onGetLeftTime and message 8, which fills
			// txt_leftTime.
			AndroidDelegate.requestCommand("getLeftTime",
					new HashMap<>());

			ImageView weekRank = new ImageView(this);
			weekRank.setBackgroundResource(R.drawable.week_rank);

			centerLayout.addView(weekRank,
					new AbsoluteLayout.LayoutParams((int) (113 * scaleNum),
							(int) (23 * scaleNum), 0, 0));

			// The label is 329 units wide and right-aligned against the panel's right edge.
			centerLayout.addView(txt_leftTime,
					new AbsoluteLayout.LayoutParams((int) (329 * scaleNum),
							centerLayoutPosition.getInt("height") - weekHeight,
							centerLayoutPosition.getInt("width")
									- (int) (329 * scaleNum), 0));

			centerLayout.addView(playerRankingView,
					new AbsoluteLayout.LayoutParams(centerLayoutPosition
							.getInt("width"),
							centerLayoutPosition.getInt("height") - weekHeight,
							0, weekHeight));

			Log.d("eric", "showRankingListView finished");
		}
	}

	/**
	 * getView recomputes each row, so refreshing after a heart is sent redraws the send buttons
	 * from the database state.
	 */
	private void resetRankingView() {
		rankingAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing txt_leftTime also makes a running timer cancel itself on its next tick; the
	 * explicit cancel stops it at once.
	 */
	private void removeRankingView() {

		txt_leftTime = null;
		playerRankingView = null;

		if (leftCountDownTimer != null) {
			leftCountDownTimer.cancel();
			leftCountDownTimer = null;
		}

		framelayout.removeView(rankingLayout);
	}

	/**
	 * Draws one row per entry in rankingArray. Every call builds a new row instead of reusing
	 * convertView, and getItem and getItemId return null and 0.
	 */
	class RankingAdapter extends BaseAdapter {

		Context context;

		public RankingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return rankingArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row has a transparent full-width button that opens MedalActivity with the row JSON,
		 * plus a picture, name, score and a rank badge. Rows for anyone except the signed-in user
		 * also get a send-heart button.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			JSONObject jobj = null;
			JSONObject friendInfo = null;

			try {
				jobj = rankingArray.getJSONObject(position);
				friendInfo = jobj.getJSONObject("friendInfo");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			AbsoluteLayout layout = new AbsoluteLayout(context);
			layout.setBackgroundResource(R.drawable.rank_bar);

			// Rows are 61 scaled units tall; for example, a panel height of 400 gives scale 2 and
			// 122-pixel rows.
			float scaleNum = centerLayoutPosition.getInt("height") / 200.0f;
			int viewHeight = (int) (61 * scaleNum);

			Button backBtn = new Button(context);
			TextView bgView = new TextView(context);
			layout.addView(bgView, new AbsoluteLayout.LayoutParams(
					centerLayoutPosition.getInt("width"), viewHeight, 0, 0));
			layout.addView(backBtn, new AbsoluteLayout.LayoutParams(
					centerLayoutPosition.getInt("width"), viewHeight, 0, 0));
			backBtn.setBackgroundColor(Color.TRANSPARENT);
			// The row JSON travels on the view tag so the shared click listener can read it.
			backBtn.setTag(jobj);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					JSONObject tag = (JSONObject) v.getTag();
					Intent intent = new Intent();
					intent.setClass(LemanRemix.this, MedalActivity.class);
					intent.putExtra("jobj", tag.toString());
					startActivity(intent);
				}
			});

			try {

				FBProfilePicture pic = new FBProfilePicture(context,
						friendInfo.getString("pic_square"));

				int picWidth = (int) (30 * scaleNum);
				int picHeight = (int) (30 * scaleNum);
				// The picture is centered vertically: (viewHeight - picWidth) / 2.
				layout.addView(pic, new AbsoluteLayout.LayoutParams(picWidth,
						picHeight, (int) (60 * scaleNum), (viewHeight - picWidth) / 2));

				TextView txt_name = new TextView(context);
				txt_name.setTextColor(Color.BLACK);
				txt_name.setText(friendInfo.getString("name"));
				txt_name.setGravity(Gravity.CENTER_VERTICAL);

				TextView txt_score = new TextView(context);
				txt_score.setTextColor(Color.BLACK);
				layout.addView(txt_name, new AbsoluteLayout.LayoutParams(
						(int) (100 * scaleNum), viewHeight / 2, (int) (100 * scaleNum), 0));
				txt_score.setText(jobj.getInt("fbScore") + "");
				layout.addView(txt_score, new AbsoluteLayout.LayoutParams(
						(int) (100 * scaleNum), viewHeight / 2, (int) (100 * scaleNum),
						viewHeight / 2 + (int) (5 * scaleNum)));

				ImageView reward = new ImageView(context);

				// Positions 0 to 2 get the three reward badges and every later row gets the plain
				// background, so ranking follows the order of rankingArray.
				switch (position) {
				case 0:
					reward.setImageResource(R.drawable.reward_01);
					break;
				case 1:
					reward.setImageResource(R.drawable.reward_02);
					break;
				case 2:
					reward.setImageResource(R.drawable.reward_03);
					break;
				default:
					reward.setImageResource(R.drawable.rankback);
					break;
				}

				layout.addView(reward, new AbsoluteLayout.LayoutParams(
						(int) (47 * scaleNum), (int) (45 * scaleNum), (int) (10 * scaleNum),
						(viewHeight - (int) (45 * scaleNum)) / 2));

				// No send button on the signed-in user's own row.
				if (fbId != Long.parseLong(jobj.getString("fbId"))) {

					Button btnSend = new Button(context);
					btnSend.setBackgroundResource(R.drawable.send_heart);
					layout.addView(btnSend, new AbsoluteLayout.LayoutParams(
							(int) (99 * scaleNum), (int) (41 * scaleNum), (int) (210 * scaleNum),
							(int) (viewHeight - 51 * scaleNum)));
					btnSend.setTag(jobj.getString("fbId"));
					btnSend.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							Bundle params = new Bundle();
							params.putString("message",
									getLocalizedString(Configs.SENDHEART));
							params.putString("data", "{\"cmd\",\"sendheart\"}");
							params.putString("to", v.getTag().toString());
							params.putString("frictionless", "1");

							LemanRemix.cocos2dxActivity.facebook.dialog(
									LemanRemix.this, "apprequests", params,

									new Facebook.DialogListener() {

										@Override
										public void onComplete(Bundle values) {
											// Each returned key starting with "to" holds a
											// recipient uid, and each recipient is recorded
											// through userSent so the cooldown applies.
											Set<String> keys = values.keySet();
											Iterator<String> iter = keys
													.iterator();
											while (iter.hasNext()) {
												String key = iter.next();

												if (key.substring(0, 2).equals(
														"to")) {
													long u_id = Long
															.parseLong(values
																	.getString(key));

													DatabaseHelper dh = new DatabaseHelper(
															context, "Bobster",
															null, 1);
													dh.userSent(u_id);
												}
											}
											// Posts message 6 so the list redraws and the button
											// just used shows as disabled.
											Message msg = new Message();
											msg.what = 6;
											LemanRemix.this.mFacebookHandler
													.sendMessage(msg);
										}

										@Override
										public void onFacebookError(
												FacebookError e) {
										}

										@Override
										public void onError(DialogError e) {
										}

										@Override
										public void onCancel() {
										}
									});
						}
					});

					// check send btn can click or not

					DatabaseHelper dh = new DatabaseHelper(context, "Bobster",
							null, 1);

					// While the cooldown is active, the button is disabled and covered by a
					// MaskView built from the remaining time that DatabaseHelper reports.
					if (!dh.canSendRequest(Long.parseLong(btnSend.getTag()
							.toString()))) {
						btnSend.setEnabled(false);
						int leftTime = dh.getLeftTime(Long.parseLong(btnSend
								.getTag().toString()));

						MaskView mask = new MaskView(context, leftTime,
								(int) (130 * scaleNum), (int) (55 * scaleNum), btnSend);

						layout.addView(mask,
								new AbsoluteLayout.LayoutParams(
										(int) (130 * scaleNum), (int) (55 * scaleNum), (int) (185 * scaleNum),
										(int) (viewHeight - 58 * scaleNum)));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return layout;
		}
	}

	/**
	 * Shows the seconds from the bundle at once, then starts a timer that lowers the value stored
	 * in the label's tag once per second. Nothing happens if the list, and so the label, does not
	 * exist.
	 */
	private void resetLeftTime(Bundle data) {
		long sec = data.getLong("sec");

		Log.d("eric", "resetLeftTime:" + sec);

		if (txt_leftTime != null) {
			if (leftCountDownTimer != null) {
				leftCountDownTimer.cancel();
				leftCountDownTimer = null;
			}

			// The remaining seconds live in the label's tag so each tick can read and lower them
			// without another field.
			txt_leftTime.setTag(sec);
			String leftTime = getLeftTimeString(sec);

			txt_leftTime.setText(leftTime);
			// 10,000,000 ms at 1 s per tick gives 10,000 ticks of roughly one second each;
			// onFinish does nothing.
			leftCountDownTimer = new CountDownTimer(10000000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

					if (txt_leftTime == null) {
						this.cancel();
					} else {
						resetLeftTimeStep();
					}
				}

				@Override
				public void onFinish() {
				}
			}.start();
		}
	}

	/**
	 * Shows the tagged value, then stores one less. For example, tag 61 shows "0day    0:01:01
	 * " and leaves 60. Any failure, such as a missing tag, is swallowed.
	 */
	private void resetLeftTimeStep() {

		if (txt_leftTime != null) {
			try {
				long sec = (Long) txt_leftTime.getTag();

				String leftTime = getLeftTimeString(sec);

				txt_leftTime.setText(leftTime);
				txt_leftTime.setTag(sec - 1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Delegate callback that can arrive off the UI thread, so it posts message 8 instead of
	 * touching views.
	 */
	public void onGetLeftTime(long sec) {

		Log.d("eric", "onGetLeftTime:" + sec);

		Message msg = new Message();
		msg.what = 8;
		Bundle data = new Bundle();
		data.putLong("sec", sec);
		msg.setData(data);
		mFacebookHandler.sendMessage(msg);
	}

	/**
	 * Days are taken modulo 7, while hours are what remains within the current day.
	 */
	private String getLeftTimeString(long sec) {

		// Example: 90061 s gives "1day    1:01:01    ". Days wrap at 7, so 8 days shows as 1day.
		int secNum = (int) (sec % 60);
		int minNum = (int) ((sec / 60) % 60);
		int hourNum = (int) ((sec % (60 * 60 * 24)) / (60 * 60));
		int dayNum = (int) ((sec / (60 * 60 * 24)) % 7);

		String leftTime = dayNum + "day    " + hourNum + ":" + (minNum < 10 ? "0" : "") + minNum + ":"
				+ (secNum < 10 ? "0" : "") + secNum + "    ";

		return leftTime;
	}

	/**
	 * IFBDelegate entry point. msgID selects a case in mFacebookHandler, for example 0 for login,
	 * 2 for the friend list and 3 for the inbox.
	 */
	@Override
	public void postHandlerMsg(int msgID) {
		Message msg = new Message();
		msg.what = msgID;
		mFacebookHandler.sendMessage(msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Facebook SDK so that an authorize started from login can
		// complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
   	}

	/**
	 * Only logs; row taps are handled by each row's transparent button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("eric", "onItemClick");
	}
	
	/**
	 * Both native methods rely on the library loaded in the static block. The confirm callback
	 * receives the type chosen in the confirm dialog.
	 */
	private static native void nativeMusicResume(int isMusicOn);
	private static native void nativeConfirmProcess(int confirmType);
}
