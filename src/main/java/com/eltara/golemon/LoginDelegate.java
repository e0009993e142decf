/*
 * Receives login dialog callbacks and only logs the error and cancel cases.
 */
package com.eltara.golemon;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class LoginDelegate implements Facebook.DialogListener {
	/**
	 * The returned bundle is ignored, so a successful login has no effect here.
	 */
	@Override public void onComplete ( Bundle values ) { }

	@Override public void onFacebookError ( FacebookError e ) {
		Log.d("eric", "onFacebookError");
	}

	@Override public void onError ( DialogError e ) {
		Log.d("eric", "onError");
	}

	@Override public void onCancel () {
		Log.d("eric", "onCancel");
	}
}
