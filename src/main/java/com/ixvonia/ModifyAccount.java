/*
 * Shows the server's account-editing page in a WebView inside the container that CommonActivity
 * provides. Before loading, onCreate copies selected cookies from PreferencesManager into the
 * WebView cookie store for the page URL. It then sets up native alert dialogs, the page client and
 * the "android" bridge, whose goto_login brings Setting forward. onKeyDown lets back walk the page
 * history while at least two entries remain.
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.helper.WebClientManager;

public class ModifyAccount extends CommonActivity {

	
	WebView webview;

	String URL_DEFAULT = null;

	/**
	 * Static and set in onCreate. The dialog builder and goto_login read it after onCreate
	 * returns.
	 */
	private static Context mContext;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just after onCreate.
		TabRegister.TabRegist(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		this.URL_DEFAULT = this.mContext.getResources().getString(R.string.app_domain) + "/mobile/account.asp"; 

		// 설정정보 생성자 생성
		PreferencesManager mPreferencesManager = new PreferencesManager(this);

		// 웹뷰

		LayoutInflater linf_web = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View web = linf_web.inflate(R.layout.introduce_web, null);
		TextView titleBar = (TextView) web.findViewById(R.id.title_bar);
		titleBar.setText(this.mContext.getString(R.string.modify_information_title));
		FontManager.setFontTextView(this.mContext, titleBar, "1");
		this.webview = (WebView) web.findViewById(R.id.webview);
		// 자바스크립트 사용
		this.webview.getSettings().setJavaScriptEnabled(true);
		// 가로 스크롤 생기지 않게
		this.webview.setHorizontalScrollBarEnabled(false);
		// 세로 스크롤 생기지 않게
		this.webview.setVerticalScrollBarEnabled(false);
		
		//cookie 셋팅
    	CookieSyncManager.createInstance(this.mContext);
    	// CookieSyncManager.createInstance must run before CookieSyncManager.getInstance below, or
    	// getInstance has no instance to return.
    	CookieManager cookieManager = CookieManager. getInstance();
    	String cookies = mPreferencesManager.getCookie();
    	// Every space is removed before splitting, including any inside a value. Only pieces
    	// starting with "saybebeapp" are kept. For example, "saybebeapp_id=abc; x=1" yields the
    	// single cookie "saybebeapp_id=abc;".
    	for (String cook : cookies.replace(" ", "").split(";"))
    	{
    		if (cook.startsWith("saybebeapp"))
    		{
    			cookieManager. setCookie(URL_DEFAULT, cook+";");
    		}
    	}
    	// The cookies are stored before loadUrl, so the first request to the account page can send
    	// them.
    	CookieSyncManager.getInstance().startSync();

		this.webview.loadUrl(URL_DEFAULT);

		this.webview.setWebChromeClient(new WebChromeClient() {
			// Returning true replaces the WebView's alert. The dialog cannot be cancelled, so OK
			// always confirms the JsResult the page waits on.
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
		// INVISIBLE keeps the reload button's space in the layout while hiding it.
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
			// Reorder-to-front reuses an existing Setting screen instead of starting a new one.
			mContext.startActivity(new Intent(mContext,Setting.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates the page only with two or more entries behind it. From C in A, B, C it
		// returns to B. Pressing back at B leaves the screen.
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
			// Remaining keys, and back without enough history, go to default Activity handling.
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

}
