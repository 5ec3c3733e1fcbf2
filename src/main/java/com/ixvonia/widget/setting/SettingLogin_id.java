/*
 * Builds a second login page on the same setting_login layout, here with a certification button
 * that switches to the phone registration page. A login click sends the phone number stored in
 * preferences together with the typed ID and password. This lets a number verified in
 * SettingMemberRegister be sent with the login. Worker-thread results reach the handler as codes.
 * The handler dismisses the shared progress dialog and changes page or shows a dialog. Unlike
 * SettingLogin, there is no change-password step, and success does not clear the fields or start
 * another activity.
 */
package com.ixvonia.widget.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvonia.R;
import com.ixvonia.dto.Roots;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.LoginManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;

public class SettingLogin_id extends SettingCommon implements View.OnClickListener{

	private InputMethodManager 				inputManager;
	private PreferencesManager 				pm;
	private HttpManager						http;
	private View 							widget;
	private EditText 						id,pw;
	private ProgressDialog 					dialog;
	
	public SettingLogin_id(Context context){
		mContext = context;
		
		pm 		= new PreferencesManager(mContext);
		http   	= new HttpManager(mContext);
		
		LayoutInflater inflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		widget	= inflater.inflate(R.layout.setting_login, null);
		
		id	= (EditText)widget.findViewById(R.id.id);
		pw	= (EditText)widget.findViewById(R.id.pw);
		
		Button loginButton	= (Button)widget.findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		
		// The certi button is looked up in the same setting_login layout that SettingLogin uses.
		Button certiButton	= (Button)widget.findViewById(R.id.certi);
		certiButton.setOnClickListener(this);
		
		inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	public View getWidget(){
		return widget;
	}
	
	private void memberOverlapDialog(){
		
		// Join goes to the join page; cancel only closes the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		
		ad.setMessage(mContext.getString(R.string.login_zentaria_yes));
       	ad.setPositiveButton(mContext.getString(R.string.join), new DialogInterface.OnClickListener() {
	     	public void onClick(DialogInterface dialog, int whichButton) {
	     		setJoinWidget();
	     }});

	    ad.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	     	public void onClick(DialogInterface dialog, int whichButton) {
	     		dialog.dismiss();
	     	}
	    });
	    ad.create();
	    ad.show();
	}

	/**
	 * Runs on the thread that created this widget. Codes 0 and 3 are not posted by onClick here;
	 * the handler is passed to LoginManager.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, whatever its code, closes the progress dialog that the login click
			// opened.
			dialog.dismiss();
			switch(msg.what){
				case 0://아이디 비밀번호 일치
					Toast.makeText(mContext, mContext.getString(R.string.login_ok), 1000).show();
					mainWidget 			= null;
					inputManager.hideSoftInputFromWindow(id.getWindowToken(),0);
					inputManager.hideSoftInputFromWindow(pw.getWindowToken(),0);
					// Only the keyboard is hidden and the main page shown; the typed ID and
					// password stay in the fields.
					setMainWidget();
					break;
				case 5://네트워크 에러
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
					break;	
				case 1://아이디 비밀번호 불일치
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.login_no));
					break;
					
				case 2://서버에러
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
					break;	
				case 3://방문이력자일 겨우 가입창 이동
						setJoinWidget();
					break;	
				case 6://방문 이력 유저 로그인일 경우 가입여부 파업창 표시
						memberOverlapDialog();
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login:
				if(id.getText().toString().length()>0 && pw.getText().toString().length()>0){
					dialog 	= ProgressDialog.show(mContext, "", mContext.getString(R.string.wait), true);

					new Thread(){
						public void run(){
							// This number is stored by SettingMemberRegister when certification
							// succeeds.
							String hp = pm.getPhoneNumber();
							LoginManager login = new LoginManager(mContext, handler, dialog);
							Roots roots = http.login(id.getText().toString(), pw.getText().toString(), hp);
							String result = login.memberLogin(roots ,id.getText().toString(), pw.getText().toString());

							if(result != null){
								// An OK result posts no message from here; only notice data is
								// loaded.
								if(result.equals("OK")){ 
									login.noticeData();
								}else if(result.equals("NO")){
									// An ID known from a visit record is refused with zentaria="Y".
									handler.sendEmptyMessage("Y".equals(roots.getZentaria()) ? 6 : 1);
								}else if(result.equals("ERR")){
									handler.sendEmptyMessage(2);
								}												
							}else{
								// A null result from memberLogin is reported as a network error
								// (code 5).
								handler.sendEmptyMessage(5);
							}
						}
					}.start();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.login_idpassword_message), 1000).show();
				}
			break;
			case R.id.certi:
					// Switches to the phone registration page instead of starting an activity.
					setMemberRegister();
			break;
		}
	}
}
