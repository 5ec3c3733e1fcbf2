/*
 * Shows one of three terms documents in a WebView inside the setting_terms layout. The terms
 * argument is matched against the SettingCommon TERM_TYPE constants, and the match picks both the
 * page URL and the title bar text. JavaScript alerts from the page appear as native dialogs, and
 * links open inside the same WebView. The built view is returned by getWidget.
 */
package com.ixvonia.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvonia.R;

public class SettingTerms{
	
	private Context mContext;
	private View widget;
	
	public SettingTerms(Context context, int terms) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widget = inflater.inflate(R.layout.setting_terms, null);
		
		WebView webview = (WebView) widget.findViewById(R.id.webview);
	
		
		// Stays null when terms matches none of the three constants; in that case the title bar
		// keeps the text from the layout.
		String webDomain = null;
		if(terms == SettingCommon.TERM_TYPE_1){
			((TextView) widget.findViewById(R.id.title_bar)).setText(mContext.getResources().getString(R.string.join_info1_title));
			webDomain = "http://app.vendor.example/mobile/app/smart_regist_terms_xml.asp";
		}
		else if(terms == SettingCommon.TERM_TYPE_2){
			((TextView) widget.findViewById(R.id.title_bar)).setText(mContext.getResources().getString(R.string.join_info2_title));
			webDomain = "http://app.vendor.example/mobile/app/smart_privacy_terms_xml.asp";
		}
		else if(terms == SettingCommon.TERM_TYPE_3){
			((TextView) widget.findViewById(R.id.title_bar)).setText(mContext.getResources().getString(R.string.join_info3_title));
			webDomain = "http://app.vendor.example/mobile/app/smart_third_terms_xml.asp";
		}
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
        webview.loadUrl(webDomain);
        webview.setWebChromeClient(new WebChromeClient() {
        	// Returning true takes over the alert: the page waits until result.confirm is called
        	// from the OK button. setCancelable(false) keeps the dialog from closing without that
        	// call.
        	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        		new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(android.R.string.ok,
        	            new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int which) {
        	                	result.confirm();
        	                }
        	            }).setCancelable(false).create().show();
				return true;};
		});
        webview.setWebViewClient(new HelloWebViewClient());
	}//end constructor

	
	public View getWidget() {
		return widget;
	}
	
	/**
	 * Loads every URL the page navigates to in this same WebView and returns true, so no external
	 * browser is launched.
	 */
	private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
}
