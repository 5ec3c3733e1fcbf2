/*
 * Stand-in for Facebook's old Android SDK (com.facebook.android.Facebook), a sign-in and posting
 * service that can't be had here. Only the members the app calls: sign-in completes at once, and
 * a request posts nothing.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	/**
	 * A null appId is accepted here; the SDK constructor throws IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * Signs in at once: the listener's onComplete runs before this returns.
	 */
	public void authorize2(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Posts nothing and answers with an empty body.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		return "";
	}
}
