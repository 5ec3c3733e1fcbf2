/*
 * Builds the login page for the settings screens from the setting_login layout and wires its
 * login, sign-up and forgot-password controls. A login click checks that both fields are filled,
 * shows a progress dialog and runs the request on a worker thread. The worker passes the server
 * reply through LoginManager and turns the result into a numbered message for the handler. The
 * handler runs on the widget's thread, dismisses the shared progress dialog and then changes page
 * or shows a dialog. The dialog field is the state shared by the click, the worker and the
 * handler, so it must be set before any message is posted.
 */
package com.ixvonia.widget.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonia.ChangePassword;
import com.ixvonia.CreateAccount;
import com.ixvonia.ForgotPassword;
import com.ixvonia.R;
import com.ixvonia.dto.Roots;
import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.LoginManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.ultra.Ultra;
import com.ixvonia.view.DialogGroup;

public class SettingLogin extends SettingCommon implements View.OnClickListener{

	private InputMethodManager 				inputManager;
	private PreferencesManager 				pm;
	private HttpManager						http;
	private View 							widget;
	private EditText 						id,pw;
	private TextView 						phone;
	/**
	 * Assigned on each valid login click before the worker starts. handleMessage dismisses it
	 * first for every code, so it must exist before a message is sent.
	 */
	private ProgressDialog 					dialog;
	
	public SettingLogin(Context context){
		mContext = context;
		
		pm 		= new PreferencesManager(mContext);
		http   	= new HttpManager(mContext);
		
		LayoutInflater inflater	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// No parent is given, so the view is returned unattached and getWidget's caller decides
		// where it goes.
		widget	= inflater.inflate(R.layout.setting_login, null);
		
		id	= (EditText)widget.findViewById(R.id.id);
		pw	= (EditText)widget.findViewById(R.id.pw);
		
		Button loginButton	= (Button)widget.findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		
		Button joinButton	= (Button)widget.findViewById(R.id.join_button);
		joinButton.setOnClickListener(this);
		
		TextView password	= (TextView)widget.findViewById(R.id.password_button);
		password.setOnClickListener(this);
        
        
        FontManager.setFontTextView(mContext, (TextView)widget.findViewById(R.id.title_bar), "1");
        FontManager.setFontTextView(mContext, (TextView)widget.findViewById(R.id.text_title1), "2");
        FontManager.setFontTextView(mContext, (TextView)widget.findViewById(R.id.text_title2), "2");
        FontManager.setFontTextView(mContext, (TextView)widget.findViewById(R.id.password_button), "2");
        FontManager.setFontEditText(mContext, (EditText)widget.findViewById(R.id.id), "2");
        FontManager.setFontEditText(mContext, (EditText)widget.findViewById(R.id.pw), "2");
        FontManager.setFontButton(mContext, loginButton, "2");
        FontManager.setFontButton(mContext, joinButton, "2");
		
		// Kept so the handler can hide the keyboard from both fields after a successful login.
		inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	public View getWidget(){
		return widget;
	}
	
    //방문 이력이 있는 사람 아이디 있을 경우 관련 다이얼로그
	private void memberOverlapDialog(){
		
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		
		ad.setMessage(mContext.getString(R.string.login_zentaria_yes));
       	// Join moves straight to the join page; cancel only closes the dialog.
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
	
    //새로운 비밀번호를 사용하기 위한 다이얼로그
	private void memberPasswordDialog(){
		
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		
		ad.setMessage(mContext.getString(R.string.login_password_change));
       	ad.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
	     	public void onClick(DialogInterface dialog, int whichButton) {
	     		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
	     		// Activity.
	     		mContext.startActivity(new Intent(mContext, ChangePassword.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
	 * Built while the constructor runs, so messages are handled on the thread that created this
	 * widget, not on the login worker thread. The handler is also given to LoginManager, so codes
	 * 0 and 3 arrive from there rather than from onClick.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every code, including unmatched ones, closes the
			// progress dialog.
			dialog.dismiss();
			switch(msg.what){
				case 0:// 아이디,비밀번호 일치 정상로그인
					Toast.makeText(mContext, mContext.getString(R.string.login_ok), 1000).show();
					mainWidget 			= null;
					inputManager.hideSoftInputFromWindow(id.getWindowToken(),0);
					inputManager.hideSoftInputFromWindow(pw.getWindowToken(),0);
					// Both fields are cleared so the credentials are not left showing if this page
					// is shown again.
					id.setText("");
					pw.setText("");
					setMainWidget();		
					
					// REORDER_TO_FRONT brings an existing Ultra activity forward rather than
					// stacking a new copy.
					mContext.startActivity(new Intent(mContext,Ultra.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					break;					
				
				case 1:// 아이디 비밀번호 불일치
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.login_no));
					break;
					
				case 2://서버에러
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
					break;	
					
				case 3://방문이력자일 경우.글러벌 로그인창->가입창 이동
						setJoinWidget();
					break;	
					
				case 4://비밀번호 변경
						memberPasswordDialog();
					break;	
					
				case 5://네트워크에러
						DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
					break;
				
				case 6://방문 이력으로 아이디가 존재 할 경우
						memberOverlapDialog();
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login://로그인
				if(id.getText().toString().length()>0 && pw.getText().toString().length()>0){
					// Shown before the thread starts, so dialog is already assigned when the
					// handler first runs.
					dialog 	= ProgressDialog.show(mContext, "", mContext.getString(R.string.wait), true);

					new Thread(){
						public void run(){
							// The fixed value "0" is sent as the phone argument, unlike
							// SettingLogin_id, which sends the stored number.
							String hp = "0";
							LoginManager login = new LoginManager(mContext, handler, dialog);

							Roots roots = http.login(id.getText().toString(), pw.getText().toString(), hp);
							String result = login.memberLogin(roots ,id.getText().toString(), pw.getText().toString());

							// A null result is treated as a network failure and posts 5.
							if(result != null){
								if(result.equals("OK")){ 
									login.noticeData();
									// After OK, only a "NEW" password flag posts a message from
									// here: 4 opens the change-password dialog. Otherwise OK posts
									// nothing from this thread.
									if(login.getchangePW().equals("NEW")){
										handler.sendEmptyMessage(4);
									}
								}else if(result.equals("NO")){
									// An ID known from a visit record is refused with zentaria="Y".
									handler.sendEmptyMessage("Y".equals(roots.getZentaria()) ? 6 : 1);
								}else if(result.equals("ERR")){
									// "ERR" posts 2, which shows the server-error dialog.
									handler.sendEmptyMessage(2);
								}												
							}else{
								handler.sendEmptyMessage(5);
							}
						}
					}.start();
				}else{
					// If either field is empty, no request is made and no progress dialog is
					// shown.
					Toast.makeText(mContext, mContext.getString(R.string.login_idpassword_message), 1000).show();
				}
			break;
			case R.id.join_button://회원가입
				mContext.startActivity(new Intent(mContext,CreateAccount.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
			case R.id.password_button://비밀번호 변경
				// Opens ForgotPassword even though the case is commented as password change; as
				// with the sign-up button, a new-task flag is used.
				mContext.startActivity(new Intent(mContext,ForgotPassword.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		}
	}
}
