/*
 * Handles an activity's lifecycle calls and back key by checking connectivity and the stored
 * session. On resume it checks whether a mobile or Wi-Fi network is connected and, when the active
 * one reports the type name MOBILE and the user has not turned the notice off, shows a network
 * notice dialog. On destroy it clears the stored login unless auto-login is on, and back asks the
 * user to confirm exiting.
 */
package com.ixvonia.widget.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ixvonia.R;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;

public class MainWidget {
	private Context mContext;
	private PreferencesManager pm;

	public MainWidget(Context context) {
		mContext = context;
		pm = new PreferencesManager(context);
	}
	
	public void onCreate() {
	
	}
	
	public void onStop() {
		
	}
	
	public void onResume() {
		ConnectivityManager cMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Devices without a mobile or Wi-Fi radio return null here
		NetworkInfo mobileInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The single bar evaluates both sides, and each side guards its own null, so either
        // connected network passes.
        if((mobileInfo != null && mobileInfo.isConnected()) |     
        (wifiInfo != null && wifiInfo.isConnected())) {
        	// Get Connectivity Info     
        	NetworkInfo netInfo = cMgr.getActiveNetworkInfo();    
        	String ConnectMode = netInfo.getTypeName();    


        	// A Wi-Fi active network reaches here but shows nothing; only the MOBILE type name
        	// opens the notice, and only while the don't-show-again flag is unset.
        	if(!pm.getNoticeAgain()) {
	        	if(ConnectMode.equalsIgnoreCase("MOBILE")){
	        		openNotice(); 
	        	}
        	}
        }
	}
	
	public void onPause() {
		
	}
	
	public void onDestroy() {
		// Without auto-login the login flag, due date, name and login type are all cleared, so the
		// next start needs a fresh login.
		if(!pm.getIsAutoLogin()) {
			pm.setIsLogin(false);
			pm.setBabydue(null);
			pm.setName(null);	
			pm.setLoginType(null);
		}
	}

	public void onBackPressed() {
		DialogGroup.activityFinish(mContext, mContext.getResources().getString(R.string.exit_confirm));
	}
	
    private void openNotice() {
    	LayoutInflater factory = LayoutInflater.from(mContext);
        final View textEntryView = factory.inflate(R.layout.network_popup, null);
        final CheckBox isNotice = (CheckBox)textEntryView.findViewById(R.id.isNoticeChkbox);
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(mContext.getResources().getString(R.string.network_connect_info))
                .setView(textEntryView)
                .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
 
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// Only a checked box is saved, so confirming with it unchecked
                            	// changes nothing.
                            	if(isNotice.isChecked()) {
                                	pm.setNoticeAgain(isNotice.isChecked());
                            	}
                            }

                })
                .setNegativeButton(mContext.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// The exit button closes the dialog and finishes the host, which
                            	// works only when the context given to the constructor is an
                            	// Activity.
                            	dialog.dismiss();
                            	((Activity) mContext).finish();
                            }
                })
                .show();
    }
}
