/*
 * Activity that hands its content view and the "invite" extra to a SettingMain widget, then
 * forwards destroy and back events to it.
 */
package com.ixvonia;

import android.os.Bundle;

import com.ixvonia.widget.setting.SettingMain;

public class Setting extends CommonActivity {

	private SettingMain	widget;

	@Override
	protected void onResume(){
		super.onResume();
		// Registers again on every resume so that the static context in TabRegister points back at
		// this activity after another screen replaced it.
		TabRegister.TabRegist(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String flag = getIntent().getStringExtra("invite");
		widget = new SettingMain(Setting.this, mainview, flag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		widget.onDestroy();
	}

	@Override
	public void onBackPressed() {
		widget.onBackPressed();
	}
}
