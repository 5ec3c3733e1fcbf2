/*
 * Picks the first settings page from the invite string and turns back presses into one step back
 * through the page depth held in CHILDCOUNT.
 */
package com.ixvonia.widget.setting;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

public class SettingMain extends SettingCommon {
	
	public SettingMain(Context context, LinearLayout main, String invite){
		mContext 		= context;
		MAINVIEW 		= main;
		
		// Any value other than "setMain" or "setLogin", null included, opens certification.
		if("setMain".equals(invite)){
			setMainWidget();
		}else{
			if("setLogin".equals(invite)){
				setLoginWidget();
			}else{
				setCertificationWidget();
			}
		}
	}
	
	public void onDestroy(){
		destroy();
	}
	
	public void onBackPressed(){
		
		// Depth 1 (main) destroys and finishes the activity, 2 returns to main, 3 returns to
		// login, 4 returns to join; any other depth does nothing. The cast needs mContext to be an
		// Activity.
		if(CHILDCOUNT == 1){
			destroy();
			((Activity)mContext).finish();
		}else if(CHILDCOUNT == 2){
			loginWidget = null;
			setMainWidget();
		}else if(CHILDCOUNT == 3){
			joinWidget 	= null;
			certiWidget	= null;
			setLoginWidget();
		}else if(CHILDCOUNT == 4){
			termsWidget 	= null;
			setJoinWidget();
		}
		
	}
}
