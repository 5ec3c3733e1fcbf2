/*
 * Provides the phone registration page: one button requests an SMS code for the typed number, and
 * another sends that code back for checking. Each request runs on a worker thread and posts a
 * numbered result to the handler. The handler dismisses the shared progress dialog first. On a
 * successful check, the handler stores the phone number and either logs in again with the stored
 * ID and password or resets the login state. In the reset case it shows a new SettingLogin_id
 * page, which then sends the stored number.
 */
package com.ixvonia.widget.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvonia.R;
import com.ixvonia.dto.Roots;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.util.Dip;
import com.ixvonia.view.DialogGroup;

public class SettingMemberRegister extends SettingCommon implements View.OnClickListener{

	private PreferencesManager 				pm;
	private HttpManager						http;
	
	private View 							widget;
	private EditText 						phone_edit, result_edit;
	
	private ProgressDialog 					dialog;
	
	public SettingMemberRegister(Context context){
		mContext = context;
		
		pm 		= new PreferencesManager(mContext);
		http   	= new HttpManager(mContext);
		
		LayoutInflater inflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Both branches inflate setting_memberregister, so the screen density does not change the
		// layout used.
		if(Dip.getMyDip(mContext) == DisplayMetrics.DENSITY_MEDIUM){
			widget	= inflater.inflate(R.layout.setting_memberregister, null);
		}else{
			widget	= inflater.inflate(R.layout.setting_memberregister, null);
		}
		phone_edit	= (EditText)widget.findViewById(R.id.phone_edit);
		result_edit	= (EditText)widget.findViewById(R.id.result_edit);
		((Button)widget.findViewById(R.id.check_btn)).setOnClickListener(this);
		((Button)widget.findViewById(R.id.ok_btn)).setOnClickListener(this);
		((Button)widget.findViewById(R.id.request_btn)).setOnClickListener(this);
	}
	
	public View getWidget(){
		return widget;
	}

	/**
	 * phoneSend posts 0, 1, 2 or 5; certification posts 3, 4, 2 or 5; reLogin posts 6, 7, 8 or 5.
	 * Codes 2 and 8 show the same message.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch(msg.what){
				case 0:// send ok
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.sms_send_ok));
					break;
				case 1:// send not ok
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.sms_send_no));
					break;
				case 2:// result err
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
					break;
				case 3://certification ok
					// Stored before reLogin runs, so the login request reads this number back
					// through pm.getPhoneNumber().
					pm.setPhoneNumber(phone_edit.getText().toString());
					
					if(pm.getIsLogin()){
						reLogin();
					}else{
						// Not logged in, so the stored login state is reset and the login page that
						// sends the stored phone is shown.
						pm.setIsAutoLogin(false);
						pm.setIsLogin(false);
						pm.setBabydue(null);
						pm.setName(null);
						pm.setLoginType(null);		
						// A fresh SettingLogin_id page is built and assigned first, so
						// setLoginWidget shows that page.
						loginWidget 		= new SettingLogin_id(mContext).getWidget();
						setLoginWidget();
					}	
					break;
				case 4: //auth no
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.certi_no));
					break;
				case 5://network err
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
					break;
				case 6://login ok
					mainWidget 	= null;
					setMainWidget();
					break;
				case 7://login no
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.login_no));
					break;
				case 8://result err
					DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
					break;
			}
		}
	};
	//인증 요청
	private void phoneSend(){
		
		// Only checks that the field is non-empty; the number's format is not checked here.
		if(phone_edit.getText().toString().length() > 0){
			
			dialog 	= ProgressDialog.show(mContext, "", mContext.getString(R.string.wait), true);

			new Thread(){
				public void run(){
					Roots roots = http.phoneSend(phone_edit.getText().toString());

					if(roots != null){
						if(roots.getResult().equals("OK")){ 
							handler.sendEmptyMessage(0);
						}else if(roots.getResult().equals("NO")){
							handler.sendEmptyMessage(1);
						}else if(roots.getResult().equals("ERR")){
							handler.sendEmptyMessage(2);
						}												
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
			
		}else{
			DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.phone_number_check));
		}
	}
	//인증
	private void certification(){
		
		// The code must be at least six characters: "12345" (length 5) is refused, "123456" is
		// sent.
		if(result_edit.getText().toString().length() > 5){
			
			dialog 	= ProgressDialog.show(mContext, "", mContext.getString(R.string.wait), true);

			new Thread(){
				public void run(){
					// The number is read from phone_edit again, so editing it after requesting a
					// code sends the changed number.
					Roots roots = http.phoneCheck(phone_edit.getText().toString(), result_edit.getText().toString());

					if(roots != null){
						if(roots.getResult().equals("OK")){ 
							handler.sendEmptyMessage(3);
						}else if(roots.getResult().equals("NO")){
							handler.sendEmptyMessage(4);
						}else if(roots.getResult().equals("ERR")){
							handler.sendEmptyMessage(2);
						}												
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
			
		}else{
			DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.certi_number_err));
		}
	}
	//저장된 아이디, 비밀번호로 다시 로그인 하기 
	private void reLogin(){
		
		dialog 	= ProgressDialog.show(mContext, "", mContext.getString(R.string.wait), true);

		new Thread(){
			public void run(){
				// Uses the ID and password kept in preferences, not anything typed on this page.
				Roots roots = http.login(pm.getID(), pm.getPW(), pm.getPhoneNumber());
				if(roots != null){
					if(roots.getResult().equals("OK")){ 
						// The auto-login choice stays as the user set it.
						pm.setIsLogin(true);
						pm.setBabydue(roots.getMember().getBabydue());
						pm.setName(roots.getMember().getName());
						// Login type is always "zentaria" on this path.
						pm.setLoginType("zentaria");
						handler.sendEmptyMessage(6);
					}else if(roots.getResult().equals("NO")){
						handler.sendEmptyMessage(7);
					}else if(roots.getResult().equals("ERR")){
						handler.sendEmptyMessage(8);
					}												
				}else{
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
			case R.id.check_btn://인증번호 요청
					phoneSend();
				break;
			
			case R.id.ok_btn://인증확인
					certification();
				break;
					
			// The re-request button runs the same phoneSend as the first request, with the same
			// empty-field check.
			case R.id.request_btn://인증번호 재요청
					phoneSend();
				break;
		}

	}
}
