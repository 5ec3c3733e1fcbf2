/*
 * Runs the phone verification screen of the settings panel: the user enters a phone number, asks
 * for an SMS code and then enters the code. Each server call runs on a new thread and reports its
 * result as a message code to a Handler, which dismisses the progress dialog and shows a dialog or
 * switches screens through the shared static views of SettingCommon. On a matching code the phone
 * is stored, and then either the session is renewed by a fresh login, when already logged in, or
 * the session is cleared and a new ID login page is shown.
 */
package com.ixvonia.widget.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvonia.R;
import com.ixvonia.dto.Roots;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;

public class SettingCertification extends SettingCommon  implements View.OnClickListener{

	private View widget;
	private PreferencesManager pm;
	private HttpManager http;
	private EditText phone_edit, result_edit;
	
	/**
	 * Shared by all three requests; the handler dismisses whichever dialog was shown last.
	 */
	private ProgressDialog dialog;
	
	public SettingCertification(Context context) {
		// mContext is static in SettingCommon, so this replaces the context that every setting
		// screen uses.
		mContext = context;
		pm = new PreferencesManager(context);

		http = new HttpManager(context);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widget = layoutInflater.inflate(R.layout.setting_certification, null);
		phone_edit = (EditText)widget.findViewById(R.id.phone_edit);
		result_edit = (EditText)widget.findViewById(R.id.result_edit);
		((Button) widget.findViewById(R.id.check_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.ok_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.request_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.cancel_btn)).setOnClickListener(this);
	}

	public View getWidget() {
		return widget;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Check and request both send the SMS code to the entered number.
		case R.id.check_btn:
			phoneSend();
			break;
		case R.id.ok_btn:
			certification();
			break;
		case R.id.request_btn:
			phoneSend();
			break;
		case R.id.cancel_btn: // back to the login page, as the back key does
			// Dropping the cached view makes setCertificationWidget build a new one, with empty
			// fields, on the next visit.
			certiWidget = null;
			setLoginWidget();
			break;
		}
	}
	
	private void phoneSend() {
		// Any non-empty number is sent; an empty one only shows a dialog and makes no call.
		if(phone_edit.getText().toString().length() > 0) {
			dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait), true);
			new Thread() {
				@Override
				public void run() {
					Roots roots = http.phoneSend(phone_edit.getText().toString());
					if(roots != null) {
						if(roots.getResult().equals("OK")) { // 성공
							handler.sendEmptyMessage(0);
						} else if(roots.getResult().equals("NO")) {
							handler.sendEmptyMessage(1);
						} else if(roots.getResult().equals("ERR")) { // 에러
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
		} else {
			DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.phone_number_check));
		}
	}
	private void certification() { // 인증
		// The code must have at least six characters; a shorter one is rejected without a call.
		if(result_edit.getText().toString().length() > 5) {
			dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait), true);
			new Thread() {
				@Override
				public void run() {
					Roots roots = http.phoneCheck(phone_edit.getText().toString(), result_edit.getText().toString());
					if(roots != null) {
						if(roots.getResult().equals("OK")) { // 성공
							handler.sendEmptyMessage(3);
						} else if(roots.getResult().equals("NO")) {
							handler.sendEmptyMessage(4);
						} else if(roots.getResult().equals("ERR")) { // 에러
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}.start();
		} else {
			DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.certi_number_err));
		}
	}
	private void reLogin() {
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait), true);
		new Thread() {
			@Override
			public void run() {
				// Uses the stored ID and password with the phone number that the handler stored
				// just before calling this.
				Roots roots = http.login(pm.getID(), pm.getPW(), pm.getPhoneNumber());
				if(roots != null) {
					if(roots.getResult().equals("OK")) {
						// The auto-login choice stays as the user set it.
						pm.setIsLogin(true);
						pm.setBabydue(roots.getMember().getBabydue());
						pm.setName(roots.getMember().getName());
						pm.setLoginType("zentaria");
						handler.sendEmptyMessage(6);
					} else if(roots.getResult().equals("NO")) {
						handler.sendEmptyMessage(7);
					} else if(roots.getResult().equals("ERR")) {
						handler.sendEmptyMessage(8);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}
	/**
	 * Created during construction, so it handles messages on the thread that built this screen;
	 * the worker threads hand over only a message code.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// Codes: 0 SMS sent, 1 SMS refused, 2 server error, 3 code matched, 4 code mismatch, 5
			// no response, 6 to 8 re-login OK, NO and ERR.
			switch (msg.what) {
			case 0: // 인증 발송 성공
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.sms_send_ok));
				break;
			case 1:
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.sms_send_no));
				break;
			case 2: // 서버 에러
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
				break;
			case 3: // 인증 번호 일치
				// Stored before branching, so both the re-login and the new login page use this
				// number.
				pm.setPhoneNumber(phone_edit.getText().toString());
				if(pm.getIsLogin()) { // 자동로그인 중 변경
					// reLogin shows a new progress dialog, which its own result message later
					// dismisses.
					reLogin();
				} else{
					pm.setIsAutoLogin(false);
					pm.setIsLogin(false);
					pm.setBabydue(null);
					pm.setName(null);
					pm.setLoginType(null);
					// The login page from here sends the phone just stored.
					loginWidget = new SettingLogin_id(mContext).getWidget();
					setLoginWidget();
				}
				break;
			case 4: // 번호 일치 하지 않음.
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.certi_no));
				break;
			case 5: // 서버연결 실패
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
				break;
			case 6: // 재로그인 성공
				// Dropping the cached menu makes setMainWidget build one for the renewed session.
				mainWidget = null;
				setMainWidget();
				break;
			case 7: // 재로그인 실패
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.login_no));
				break;
			case 8: // 재로그인 에러
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
				break;
			}
		}
	};
}
