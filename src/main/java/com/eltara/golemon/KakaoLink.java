package com.eltara.golemon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Sends an app link through KakaoTalk: a kakaolink: URI carrying the link, the message, the app's id,
 * version and name and the meta info list, opened by the KakaoTalk app when one is installed.
 */
public class KakaoLink {
	private static final String KAKAO_LINK = "kakaolink://sendurl";
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * MATCH_DEFAULT_ONLY counts only activities whose filter has CATEGORY_DEFAULT, which an
	 * implicit ACTION_VIEW intent needs in order to resolve.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAO_LINK));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		// Each value is encoded on its own, so an & or = inside a message cannot split the query;
		// metaInfoArray becomes a JSON array with one object per map before it is encoded.
		String link = KAKAO_LINK + "?url=" + encode(url, encoding) + "&msg=" + encode(message, encoding)
				+ "&appid=" + encode(appId, encoding) + "&appver=" + encode(appVer, encoding)
				+ "&appname=" + encode(appName, encoding)
				+ "&metainfo=" + encode(new JSONArray(metaInfoArray).toString(), encoding);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * An unknown encoding name becomes an unchecked IllegalArgumentException that keeps the cause,
	 * so callers need no try block.
	 */
	private static String encode(String value, String encoding) {
		try {
			return URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
