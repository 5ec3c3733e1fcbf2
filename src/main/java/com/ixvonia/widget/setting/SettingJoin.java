/*
 * Runs the member sign-up screen: the user types a name, two number parts and an email, the phone
 * comes from the stored number, and each of three agreement boxes has a button that opens its
 * terms. Joining first checks the fields locally, then sends a MemberJoin on a new thread. The
 * server's answer goes as a message code to a Handler, which dismisses the progress dialog and
 * shows the result; success returns to the login screen.
 */
package com.ixvonia.widget.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonia.R;
import com.ixvonia.dto.MemberJoin;
import com.ixvonia.dto.Roots;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.view.DialogGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingJoin extends SettingCommon implements View.OnClickListener{

	private ProgressDialog dialog;
	private View widget;
	private EditText name, number1, number2, email;
	private TextView phone;
	private CheckBox join_info1, join_info2, join_info3;
	
	/**
	 * Static, so the first_join dialog appears once per process, for the first instance only;
	 * destroy does not reset it.
	 */
	private static boolean isFirstIn;
	private HttpManager http;

	public SettingJoin(Context context) {
		mContext = context;
		
		http = new HttpManager(context);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widget = layoutInflater.inflate(R.layout.setting_join, null);
		name = (EditText) widget.findViewById(R.id.name);
		number1 = (EditText) widget.findViewById(R.id.number1);
		number2 = (EditText) widget.findViewById(R.id.number2);
		email = (EditText) widget.findViewById(R.id.email);
		phone = (TextView) widget.findViewById(R.id.phone);
		// Shows the stored phone number, such as the one saved when phone verification succeeds.
		phone.setText(new PreferencesManager(context).getPhoneNumber());
		join_info1 = (CheckBox) widget.findViewById(R.id.join_info1);
		join_info2 = (CheckBox) widget.findViewById(R.id.join_info2);
		join_info3 = (CheckBox) widget.findViewById(R.id.join_info3);
		((Button) widget.findViewById(R.id.join_info1_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.join_info2_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.join_info3_btn)).setOnClickListener(this);
		((Button) widget.findViewById(R.id.join_btn)).setOnClickListener(this);

		if(!isFirstIn) {
			DialogGroup.oneBtnDialog(context, context.getString(R.string.first_join));
			isFirstIn = true;
		}
	}

	public View getWidget() {
		return widget;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each terms button swaps the terms screen into MAINVIEW; when this view came from
		// setJoinWidget it stays cached in joinWidget, so going back through setJoinWidget shows
		// the typed values again.
		case R.id.join_info1_btn:
			setTermsWidget(TERM_TYPE_1);
			break;
		case R.id.join_info2_btn:
			setTermsWidget(TERM_TYPE_2);
			break;
		case R.id.join_info3_btn:
			setTermsWidget(TERM_TYPE_3);
			break;
		case R.id.join_btn: // 유효성 검사
			join();
			break;
		}
	}

	// 이메일 유효성 검사 
	public boolean isValidEmail(String email) {
	    Pattern pattern = Pattern.compile("^([a-z0-9_.-]+)@([\\da-z.-]+)\\.([a-z.]{2,6})$", Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(email);
	    return (matcher.matches());
	}
	
	
	private void join() {
		String mName = name.getText().toString();
		String mNumber1 = number1.getText().toString();
		String mNumber2 = number2.getText().toString();
		String mEmail = email.getText().toString();
		
		// The name needs at least two characters, each number part at least six, and the first two
		// agreements must be checked; the third is optional. The email is checked only after these
		// pass.
		if(mName.length() > 1 && mNumber1.length() > 5 &&
				mNumber2.length() > 5 && join_info1.isChecked() && 
				join_info2.isChecked()) {	
			
			if(isValidEmail(mEmail)) {
			
				dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait), true);
				new Thread() {
					@Override
					public void run() {
						MemberJoin join = new MemberJoin();
						// The first two agreements are always sent as "1" because validation
						// required them; the third follows its box.
						join.agree1 = "1";
						join.agree2 = "1";
						join.agree3 = (join_info3.isChecked()) ? "1" : "0";
						
						join.name = name.getText().toString();
						join.jumin1 = number1.getText().toString();
						join.jumin2 = number2.getText().toString();
						join.hp = phone.getText().toString();
						join.email = email.getText().toString();
						
						// OK maps to 0, NO2 to 1, NO3 to 2, ERR to 3 and no response to 5.
						Roots roots = http.memberJoin(join);
						if(roots != null) {
							if(roots.getResult().equals("OK")) { // 성공
								handler.sendEmptyMessage(0);
							} else if(roots.getResult().equals("NO2")) {
								handler.sendEmptyMessage(1);
							} else if(roots.getResult().equals("NO3")) {
								handler.sendEmptyMessage(2);
							} else if(roots.getResult().equals("ERR")) { // 에러
								handler.sendEmptyMessage(3);
							}
						} else {
							handler.sendEmptyMessage(5);
						}
					}
				}.start();
				
			} else { // 이메일 유효성검사 실패 
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.join_email_check));
			}
			
		} else { // 텍스트 값 체크
			DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.join_check));
		}
	}
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 0: // 가입성공
				Toast.makeText(mContext, mContext.getString(R.string.join_ok), Toast.LENGTH_SHORT).show();
				// Shows the cached login view when one exists, otherwise builds a new one.
				setLoginWidget();
				break;
			case 1:
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.join_no2));
				break;
			case 2:
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.join_no3));
				break;
			case 3: // 서버 에러
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.result_err));
				break;
			case 5:
				DialogGroup.oneBtnDialog(mContext, mContext.getString(R.string.network_err));
				break;
			}
		}
	};
}
