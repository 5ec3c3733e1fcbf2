/*
 * Shows the server's sign-up page in a WebView inside the container that CommonActivity provides.
 * onCreate builds the URL, inflates the page layout with the join title, configures the WebView,
 * and adds the layout to mainview. Page alerts are shown as native dialogs. Page scripts can reach
 * goto_login through the "android" bridge to bring Setting to the front. onKeyDown decides whether
 * back navigates the page or leaves the screen.
 */
package com.ixvonia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.helper.WebClientManager;

public class CreateAccount extends CommonActivity {

	WebView webview;

	String URL_DEFAULT = null;

	/**
	 * Static and assigned in onCreate. The dialog builder and goto_login read it, both of which
	 * run after onCreate has finished.
	 */
	private static Context mContext;

	@Override
	protected void onResume() {
		super.onResume();
		// Called on each resume, so it also runs after returning from another screen.
		TabRegister.TabRegist(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		// The path is just "/mobile/", so the page loaded is the site's mobile root.
		this.URL_DEFAULT = this.mContext.getResources().getString(R.string.app_domain) + "/mobile/";

		// 설정정보 생성자 생성
		PreferencesManager mPreferencesManager = new PreferencesManager(this);

		LayoutInflater linf_web = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View web = linf_web.inflate(R.layout.introduce_web, null);
		TextView titleBar = (TextView) web.findViewById(R.id.title_bar);
		titleBar.setText(this.mContext.getString(R.string.join_title));
		FontManager.setFontTextView(this.mContext, titleBar, "1");
		this.webview = (WebView) web.findViewById(R.id.webview);
		// 자바스크립트 사용
		this.webview.getSettings().setJavaScriptEnabled(true);
		// 가로 스크롤 생기지 않게
		this.webview.setHorizontalScrollBarEnabled(false);
		// 세로 스크롤 생기지 않게
		this.webview.setVerticalScrollBarEnabled(false);

		this.webview.loadUrl(URL_DEFAULT);

		this.webview.setWebChromeClient(new WebChromeClient() {
			// Returning true suppresses the WebView's own alert. Because the dialog cannot be
			// cancelled, the page stays blocked until OK confirms the result.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				new AlertDialog.Builder(mContext).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;

			};
		});

		this.webview.setWebViewClient(new WebClientManager(mContext));

		this.webview.addJavascriptInterface(new JavaScriptExtention(), "android");

		ImageButton img = (ImageButton) web.findViewById(R.id.refresh);
		// The button stays wired to reload but is hidden. INVISIBLE keeps its layout space.
		img.setVisibility(View.INVISIBLE);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webview.reload();
			}
		});

		mainview.addView(web);

	}

	public final class JavaScriptExtention {

		JavaScriptExtention() {
		}

		@SuppressWarnings("unused")
		public void goto_login() {
			// Reorder-to-front reuses a Setting instance already in the task rather than creating
			// another one.
			mContext.startActivity(new Intent(mContext,Setting.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page goes back only if two or more entries are behind it. From C in A, B, C it
		// returns to B. From B the screen is left instead, and A is skipped.
		boolean isReturn;
		// 뒤로가기 버튼 눌렀을 경우
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && webview.canGoBackOrForward(-2)) {
			// 뒤로가기
			webview.goBack();
			System.out.println("goBack");
			isReturn = true;

		} else {
			System.out.println("out");

			// Every other key also reaches here; only back, which leaves the screen, clears the history.
			if (keyCode == KeyEvent.KEYCODE_BACK) this.webview.clearHistory();
			// Other keys, and back with too little history, get default Activity handling.
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

}
