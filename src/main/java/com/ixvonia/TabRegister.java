/*
 * Wires the two bottom tab RadioButtons of whichever activity calls TabRegist. It stores that
 * activity and a PreferencesManager in static fields, which the shared click listener and
 * memberAssecc read later, so TabRegist must run before any tab tap. Tab 1 opens Ultra through the
 * login gate in memberAssecc, and tab 2 opens Setting with "invite" set to "setMain".
 */
package com.ixvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvonia.helper.FontManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.ultra.Ultra;

public class TabRegister {
	/**
	 * Holds the activity that registered most recently; each TabRegist call replaces it, so
	 * intents and dialogs use whichever screen registered last.
	 */
	public static Context	mContext;
	private static PreferencesManager	pm;

	static android.view.View.OnClickListener	on	= new android.view.View.OnClickListener() {
		// Reused across clicks and assigned only in the tab 2 branch.
		Intent	itnt	= null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_1:
				// Tab 1 opens only for logged-in users. Otherwise memberAssecc shows a dialog that
				// leads to Setting, and the tab that the tap checked is cleared again.
				if (!pm.getIsLogin()) ((RadioButton) v).setChecked(false);
				memberAssecc(new Intent(mContext, Ultra.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.tab_2:
				itnt		= new Intent(mContext, Setting.class);
				itnt.putExtra("invite", "setMain").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);;
				mContext.startActivity(itnt);
				break;
			}
		}
	};

	public static void TabRegist(Activity context) {
		String tab1 = Ultra.class.getSimpleName();
		String tab2 = Setting.class.getSimpleName();
		// getLocalClassName can keep a sub-package part such as "sub.Foo". Splitting on dots and
		// keeping the last piece reduces it to "Foo", the simple name compared with tab1 and tab2.
		String tab_state = context.getLocalClassName();
		String[] cls = tab_state.split("\\.");
		if(cls.length > 0) tab_state = cls[cls.length-1];
		
		mContext = context;
		pm = new PreferencesManager(context);
		FrameLayout group = (FrameLayout) context.findViewById(R.id.tab);
		RadioButton tab_1 = (RadioButton) group.findViewById(R.id.tab_1);
		RadioButton tab_2 = (RadioButton) group.findViewById(R.id.tab_2);
		
		FontManager.setFontTextView(mContext, (TextView)context.findViewById(R.id.tab_text1),"2");
		FontManager.setFontTextView(mContext, (TextView)context.findViewById(R.id.tab_text2), "2");

		tab_1.setOnClickListener(on);
		tab_2.setOnClickListener(on);

		// The tabs sit in no RadioGroup, so the other tab, which a tap may have checked, is cleared.
		if (tab1.equals(tab_state)) {
			tab_1.setChecked(true);
			tab_2.setChecked(false);
		} else if (tab2.equals(tab_state)) {
			tab_2.setChecked(true);
			tab_1.setChecked(false);
		}else{
			tab_1.setChecked(false);
			tab_2.setChecked(false);
		}
	}

	/**
	 * Starts the intent at once when the stored login flag is set. Otherwise it shows a one-button
	 * dialog whose confirm starts Setting instead, so the requested intent is dropped.
	 */
	public static void memberAssecc(Intent intent) {
		if (pm.getIsLogin()) {
			mContext.startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.err_login_to_use)).setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mContext.startActivity(new Intent(mContext, Setting.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
