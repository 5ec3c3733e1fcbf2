/*
 * Handles every link a WebView follows. tel: opens the dialer, sms: opens a messaging app, links
 * ending in .mp4 start the activity class held in mVidioPlayer, and all other links load in the
 * same WebView. Returning true means the WebView never loads a link by itself.
 */
package com.ixvonia.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 웹을 실행 시키는 클래스
 *
 */
public class WebClientManager extends WebViewClient {

	/**
	 * Must be set before an .mp4 link is tapped, since the player Intent is built from this class.
	 */
	public static Class<?> mVidioPlayer;
	private Context mContext;
	
	/**
	 * Constructor
	 * @param aContext
	 */
	public WebClientManager(Context aContext) {
		mContext = aContext;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView aWebView, String url) {
		if (url.startsWith("tel:")) {
			Intent tel = new Intent(Intent.ACTION_DIAL, Uri
					.parse(url));
			mContext.startActivity(tel);
		} else if (url.startsWith("sms:")) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri
					.parse(url));
			mContext.startActivity(sms);
		} else if(url.endsWith(".mp4")) {
			// The player gets the link as url, plus fixed extras date=webmovie and title=none.
			mContext.startActivity(new Intent(mContext, mVidioPlayer).putExtra("date", "webmovie").putExtra("title", "none").putExtra("url", url));
		} else {
			aWebView.loadUrl(url);
		}
		return true;
	}
}
