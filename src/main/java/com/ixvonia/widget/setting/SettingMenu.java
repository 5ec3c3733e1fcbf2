/*
 * Builds the settings screen from the setting_main layout and keeps its controls in step with the
 * login state stored in PreferencesManager. The constructor inflates the view, routes every button
 * to this object's onClick, applies fonts, and fills in the app name and version. It ends by
 * calling onResume, so the login and logout buttons, the user label and the auto-login toggle
 * match the stored preferences. onClick picks its branch by view id. Logging out clears the stored
 * account fields and calls onResume again, while the account, password, homepage and support-email
 * branches start other activities. onResume is public and only reads preferences, so calling it
 * again redraws the login-dependent views.
 */
package com.ixvonia.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvonia.ChangePassword;
import com.ixvonia.ModifyAccount;
import com.ixvonia.R;
import com.ixvonia.helper.FileManager;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.PreferencesManager;

import java.io.File;

public class SettingMenu extends SettingCommon  implements View.OnClickListener {
	
	/**
	 * Root view inflated from setting_main; every other view is looked up inside it, and getWidget
	 * hands it to the caller.
	 */
	private View widget;
	private ToggleButton auto_login ;
	private Button login, logout, modify, changepw, delete;
	private TextView user ;
	/**
	 * Holds the login flag, account fields and auto-login flag that onResume reads and onClick
	 * writes.
	 */
	private PreferencesManager pm ;
	/**
	 * Kept as fields because the support email built in onClick puts both into its body text.
	 */
	private String appName, versionName ;
	
	public SettingMenu(Context context) {
		// mContext is an inherited field; it must be set here, before the resources and
		// PackageManager below are read through it.
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the view is not attached anywhere until the caller places
		// the result of getWidget.
		widget = inflater.inflate(R.layout.setting_main, null);
		
		pm = new PreferencesManager(context);
		
		auto_login = (ToggleButton)widget.findViewById(R.id.auto_login) ;
    	// A ToggleButton flips its own checked state before the click listener runs, so onClick
    	// reads isChecked to learn the new value.
    	auto_login.setOnClickListener(this) ;
    	
    	
    	login = (Button) widget.findViewById(R.id.login_btn);
    	logout = (Button) widget.findViewById(R.id.logout_btn);
    	modify = (Button) widget.findViewById(R.id.modify_information_btn);
    	changepw = (Button) widget.findViewById(R.id.modify_changepw_btn);
    	delete = (Button) widget.findViewById(R.id.delete_btn);
    	
    	login.setOnClickListener(this);
    	logout.setOnClickListener(this);
    	delete.setOnClickListener(this);
    	modify.setOnClickListener(this);
    	changepw.setOnClickListener(this);
    	
    	user = (TextView)widget.findViewById(R.id.user) ;
    	
		appName= mContext.getResources().getString(R.string.app_name);
		TextView name = (TextView)widget.findViewById(R.id.name) ;
		name.setText(appName) ;
		
		PackageManager pack = mContext.getPackageManager(); 
		PackageInfo pi = null;
		try {
			// GET_META_DATA is only a flag; versionName is the field used, for the version view
			// and the email body. On NameNotFoundException only the stack trace is printed and pi
			// stays null.
			pi = pack.getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.title_bar), "1") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.text_title1), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.text_title2), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.text_title3), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.text_title4), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.text_title5), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.user), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.auto_login_title), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.modify_title), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.change_title), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.reset_title), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.name), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.homepage), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.contactus), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.version), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.web), "2") ;
		FontManager.setFontTextView(mContext,(TextView)widget.findViewById(R.id.email_box), "2") ;
		FontManager.setFontButton(mContext,login, "2") ;
		FontManager.setFontButton(mContext,logout, "2") ;
		FontManager.setFontButton(mContext,modify, "2") ;
		FontManager.setFontButton(mContext,changepw, "2") ;
		FontManager.setFontButton(mContext,delete, "2") ;
		
		
		
		versionName = pi.versionName;
		TextView Version = (TextView)widget.findViewById(R.id.version);
    	Version.setText(versionName) ;
		
		TextView web = (TextView)widget.findViewById(R.id.web) ;
		web.setOnClickListener(this) ;
		TextView email = (TextView)widget.findViewById(R.id.email_box) ;
		email.setOnClickListener(this) ;
		
		// The buttons, toggle and user view must all be assigned above, because onResume sets
		// their initial visibility, text and checked state.
		onResume();
    }//end constructor
	
	public View getWidget() {
		return widget;
	}

	/**
	 * Recomputes the login-dependent views from preferences and changes nothing else, so it can
	 * run any number of times. When logged in, the login button is hidden, logout is shown, and
	 * the label shows the ID for the one login type compared below or the phone number for any
	 * other. When logged out, the label is blanked. INVISIBLE keeps the hidden button's space in
	 * the layout.
	 */
	public void onResume() {
		
		if(pm.getIsLogin()){
			login.setVisibility(View.INVISIBLE) ;
			logout.setVisibility(View.VISIBLE) ;
	    	
	    	// getLoginType is dereferenced directly, so it must be non-null whenever getIsLogin is
	    	// true. Logout sets it to null together with clearing the login flag.
	    	if(pm.getLoginType().equals("zentaria"))
	    		user.setText(pm.getID()) ;
    		else
    			user.setText(pm.getPhoneNumber()) ;
			
		}else{
			login.setVisibility(View.VISIBLE) ;
			logout.setVisibility(View.INVISIBLE) ;
			user.setText("") ;
		}
		// The toggle mirrors the stored flag, which this class sets to true only while a session
		// exists.
		if(pm.getIsAutoLogin()){
			auto_login.setChecked(true) ;
		}else{
			auto_login.setChecked(false) ;
		}
	}
	
	/**
	 * Removes a directory tree depth first: plain files are deleted, subdirectories recurse, and
	 * the directory itself goes last, since File.delete removes only empty directories. For
	 * example, a/ holding b.txt and c/d.txt is removed as b.txt, then d.txt and c, then a.
	 */
	public void DeleteDir(String path) {
        File file = new File(path);
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath()); 
            } else {
                childFile.delete(); 
            }
        }               
        file.delete(); 
	}

	/**
	 * Handles clicks for every view registered in the constructor and chooses the branch by view
	 * id.
	 */
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.auto_login) {
			// Enabling auto-login without a session is refused: a toast explains why and the
			// toggle is set back to unchecked, so the preference is left untouched.
			if(!pm.getIsLogin()){
				Toast.makeText(mContext, mContext.getString(R.string.err_login_to_use), 1000).show();
				auto_login.setChecked(false) ;
			}else{
				if(auto_login.isChecked()){ //AutoLogin 
					pm.setIsAutoLogin(true) ;
				}else{
					pm.setIsAutoLogin(false) ;
				}
			}
        }else	if (id == R.id.login_btn) {
    		setLoginWidget();
		}else if (id == R.id.logout_btn) {
			// Logout clears every stored account field and both login flags, then onResume redraws
			// the screen in its logged-out state.
			pm.setID(null);
			pm.setPW(null);
			pm.setIsAutoLogin(false) ;
			pm.setIsLogin(false) ;
			pm.setBabydue(null) ;
			pm.setName(null) ;
			pm.setLoginType(null) ;
			pm.setServer(null) ;
			
			onResume();
		}else if (id == R.id.web) {
			// The scheme and trailing slash are added here around the homepage_url string.
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ mContext.getString(R.string.homepage_url) + "/")) ;
			mContext.startActivity(webIntent) ;
	    }else if (id == R.id.email_box) {
	    	String fromemail ;
	    	// ACTION_SENDTO with a mailto URI addresses the support email. The body carries the
	    	// device model, the build ID, the stored ID (or GUEST when there is none), and the app
	    	// name and version, in the form "[ device : model,id, ID : GUEST, App : name vX ]".
	    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mContext.getString(R.string.email_address))) ;
	    	String contentText ;
	    	if(pm.getID() != null ) fromemail = pm.getID() ;
	    	else fromemail = "GUEST" ;
	    	
	    	contentText = "[ device : " + Build.MODEL + "," + Build.ID + ", ID : " + fromemail + ", App : "+appName+" v" + versionName + " ]" ;
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, contentText);
	
	    	mContext.startActivity(emailIntent) ;
	    }else if (id == R.id.delete_btn) { 
	    	// Deleting the cache needs confirmation. Only the positive button deletes, and only
	    	// when the videos directory exists; it then removes the whole tree at the path
	    	// returned by FileManager.makeDir.
	    	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
			ad.setMessage(mContext.getString(R.string.confirm_delete_cache));
			ad.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							if (FileManager.getVideosDir(mContext).exists()) {
								DeleteDir(FileManager.makeDir(mContext).getPath());
								Toast.makeText(mContext, mContext.getString(R.string.message_cache_deleted), 200).show();
							}
						}
					});
			ad.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
			ad.create();
			ad.show();

	    }//end if case
	    else if(id == R.id.modify_information_btn){
	    	// Editing the account and changing the password both need a session.
	    	// FLAG_ACTIVITY_NEW_TASK is set because mContext is only known to be a Context, not an
	    	// Activity.
	    	if(!pm.getIsLogin())Toast.makeText(mContext, mContext.getString(R.string.err_login_to_use), 1000).show();
	    	else{
	    		Intent intent = new Intent(mContext, ModifyAccount.class);
	    	  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	mContext.startActivity(intent);
	    	}
	    }else if(id == R.id.modify_changepw_btn){
	    	if(!pm.getIsLogin())Toast.makeText(mContext, mContext.getString(R.string.err_login_to_use), 1000).show();
	    	else{
	    		Intent intent = new Intent(mContext, ChangePassword.class );
	    	  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	mContext.startActivity( intent);
	    	}
	    }
	};//end onClick
	
}
