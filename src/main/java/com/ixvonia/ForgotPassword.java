/*
 * Shows the server's forgotten-password page in a WebView inside the container that CommonActivity
 * provides. onCreate joins app_domain with the page path, inflates the page layout with its title,
 * and sets JavaScript, alert handling, the page client and the "android" bridge before adding the
 * view to mainview. goto_login lets the page send the user to the Setting screen. onKeyDown keeps
 * back inside the page while enough history exists.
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

public class ForgotPassword extends CommonActivity {

	WebView webview;

	String URL_DEFAULT = null;

	/**
	 * Static field set in onCreate. It is used later by the alert dialog and by the bridge's
	 * goto_login call.
	 */
	private static Context mContext;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the foreground, not only once.
		TabRegister.TabRegist(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		this.URL_DEFAULT = this.mContext.getResources().getString(R.string.app_domain) + "/mobile/forgot.asp"; 

		// 설정정보 생성자 생성
		PreferencesManager mPreferencesManager = new PreferencesManager(this);

		// 웹뷰

		LayoutInflater linf_web = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View web = linf_web.inflate(R.layout.introduce_web, null);
		TextView titleBar = (TextView) web.findViewById(R.id.title_bar);
		titleBar.setText(this.mContext.getString(R.string.forget_password_title));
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
			// The alert is shown natively, and true stops the WebView's default alert. With
			// cancelling disabled, OK is the only exit and it always confirms the JsResult.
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
		// Hidden but still laid out, because INVISIBLE keeps the button's space. Its click handler
		// would reload the page.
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
			// Setting is reordered to the front if it already exists in the task, instead of being
			// created again.
			mContext.startActivity(new Intent(mContext,Setting.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves within the page only when two or more entries lie behind. In A, B, C it goes
		// from C to B. At B it leaves the screen, so A is not reached by back.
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
			// Anything not handled above falls to default Activity key handling.
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

}
