/*
 * Holds the state shared by every setting screen in static fields: one context, one container and
 * a cached view per screen. Each set method empties the container, builds its screen only when no
 * cached view exists, adds it and records a number in CHILDCOUNT. MAINVIEW and mContext must be
 * set before any of these methods is called.
 */
package com.ixvonia.widget.setting;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SettingCommon {
	protected static Context mContext;

	public static final int TERM_TYPE_1 = 1;
	public static final int TERM_TYPE_2 = 2;
	public static final int TERM_TYPE_3 = 3;
	
	/**
	 * 1 for the menu, 2 for login, 3 for join, certification and member registration, 4 for terms.
	 */
	public static int CHILDCOUNT;
	
	public static LinearLayout MAINVIEW;
	public static View loginWidget;
	public static View joinWidget;
	public static View mainWidget;
	public static View termsWidget;
	private static int termsFlag;
	public static View certiWidget;
	public static View memberRegister;

	public static void setLoginWidget() {
		MAINVIEW.removeAllViews();
		if (loginWidget == null)
			loginWidget = new SettingLogin(mContext).getWidget();
		MAINVIEW.addView(loginWidget);
		CHILDCOUNT = 2;
	}

	protected void setJoinWidget() {
		MAINVIEW.removeAllViews();
		if (joinWidget == null)
			joinWidget = new SettingJoin(mContext).getWidget();
		MAINVIEW.addView(joinWidget);
		CHILDCOUNT = 3;
	}

	public static void setMainWidget() {
		MAINVIEW.removeAllViews();
		if (mainWidget == null)
			mainWidget = new SettingMenu(mContext).getWidget();
		MAINVIEW.addView(mainWidget);
		CHILDCOUNT = 1;
	}

	protected void setTermsWidget(int flag) {
		MAINVIEW.removeAllViews();
		// A cached view is kept only for the terms it was built with; other terms build it again.
		if (termsWidget == null || termsFlag != flag) {
			termsFlag = flag;
			termsWidget = new SettingTerms(mContext, flag).getWidget();
		}
		MAINVIEW.addView(termsWidget);
		CHILDCOUNT = 4;
	}

	protected void setCertificationWidget() {
		MAINVIEW.removeAllViews();
		if(certiWidget == null)
			certiWidget = new SettingCertification(mContext).getWidget();
		MAINVIEW.addView(certiWidget);
		CHILDCOUNT = 3;
	}
	protected void setMemberRegister() {
		MAINVIEW.removeAllViews();
		if(memberRegister == null)
			memberRegister = new SettingMemberRegister(mContext).getWidget();
		MAINVIEW.addView(memberRegister);
		CHILDCOUNT = 3;
	}
	
	/**
	 * Nulling every cached view makes each screen build anew on its next visit; termsFlag is left
	 * as it is, but a null termsWidget already forces a rebuild.
	 */
	protected void destroy() {
		mainWidget = null;
		joinWidget = null;
		loginWidget = null;
		termsWidget = null;
		certiWidget = null;
		memberRegister = null;
	}
}
