/*
 * Sends one form-encoded POST to a ranking-server command on a background thread, then reports the
 * result to a listener on the thread that built the object. The constructor builds the request and
 * attaches the session cookie shared through AndroidDelegate.PHPSESSID. It then starts a worker
 * that runs the request, writes any new session id back to that field, and posts message 0 with
 * the body or message 1 on failure to the Handler. handlerMsg passes that message on to the
 * callback. Construct this object on a thread with a Looper, because the no-argument Handler binds
 * to the current thread.
 */
package com.eltara.golemon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AncyRequest {
	private IancyRequest iancyRequest;
	/**
	 * Callbacks run on the Handler's thread. On success the Bundle holds the body under
	 * "response". On error the Bundle is empty, because message 1 never has data set.
	 */
	public interface IancyRequest{
		public void onRequestCallback(Bundle body);
		public void onRequestCallbackError(Bundle body);
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handlerMsg(msg);
		}
	};
	
	public AncyRequest(IancyRequest iancyRequest,String cmd, HashMap<String, String> hmProp){
		
		this.iancyRequest = iancyRequest;
		// cmd becomes the last path segment, so "getCurrentMedal" posts to RANKING_URL +
		// "index.php/User/getCurrentMedal".
		final String urlString = Configs.RANKING_URL + "index.php/User/" + cmd;
		
		Log.d("dev", "urlString:" + urlString);
		
		final List<NameValuePair> listParams = new ArrayList<NameValuePair>(); 
		// prepare submit parameters
		final HttpEntityEnclosingRequestBase httpRequest = new HttpPost(urlString);
		// Reusing the stored id lets this request join the session that earlier requests started.
		// Until an id has been stored, requests go out without a cookie.
		if(AndroidDelegate.PHPSESSID != null){
			httpRequest.setHeader("Cookie", "PHPSESSID=" + AndroidDelegate.PHPSESSID);
		} 
		
		// HashMap iteration order is unspecified, so the order of parameters in the body can vary
		// between runs.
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
	        		// Encoding happens inside the try on the worker, so an encoding failure ends
	        		// up as an error message rather than a crash in the constructor.
	        		httpRequest.setEntity(new UrlEncodedFormEntity(listParams, "UTF-8"));
	        		// submit data and get result
	        		DefaultHttpClient httpClient = new DefaultHttpClient();
	        		HttpResponse httpResponse = httpClient.execute(httpRequest);
	        		Log.d("dev","HttpResponse httpResponse ");
	        		// Each request gets a new client with its own cookie store, so only cookies
	        		// set by this response are found here. The first PHPSESSID found replaces the
	        		// shared id.
	        		CookieStore mCookieStore = httpClient.getCookieStore();
					List<Cookie> cookies = mCookieStore.getCookies();
					for(int i = 0; i < cookies.size() ; i++)
					{
						if("PHPSESSID".equals(cookies.get(i).getName()))
						{
							AndroidDelegate.PHPSESSID = cookies.get(i).getValue();
							break;
						}								
					}
					// Any status other than 200 is reported as an error, and the body is not read.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// get data
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.d("dev","httpResponse:"+strResult);
						Bundle params = new Bundle();
						params.putString("response",strResult);
						Message msg = new Message();
						msg.what = 0;
						msg.setData(params);
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
	        }
	    };

	    // Each request starts its own thread, and nothing in this class cancels it.
	    Thread thread = new Thread(run);
	    thread.start();
	}
	
	private void handlerMsg(Message msg){
		
		Log.d("dev","getMessage");
		// With a null listener the result is dropped, and message codes other than 0 and 1 are
		// ignored.
		if(iancyRequest != null)
			switch (msg.what) 
			{
			case 0:
				iancyRequest.onRequestCallback(msg.getData());
				break;
			case 1:
				iancyRequest.onRequestCallbackError(msg.getData());
				break;
			}
	}
	
}
