/*
 * Swaps top-level screens in one shared container, MAINVIEW, and records the current screen as a
 * level in CHILDCOUNT: 1 for main, 2 for menu, 3 for video list and 4 for photo list.
 * onBackPressed uses that level to step back. main and MAINVIEW are static, so every instance
 * shares them, and they must be assigned before any method runs. Photo and video playback is
 * handed to main's listener.
 */
package com.ixvonia.widget.ultra;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.VideoList;

public class UltraCommon {

	public static UltraMain main;
	public static LinearLayout MAINVIEW;   
	public static int CHILDCOUNT;  

	protected void setMainWidget(){
		MAINVIEW.removeAllViews();
		View widget = main.getWidget();
		MAINVIEW.addView(widget);  	      	

		CHILDCOUNT=1;
	}

	protected void setMenuView(Context aContext, String aName, String aMNum) {

		MAINVIEW.removeAllViews();
		// The menu is rebuilt only when none exists or its number differs from aMNum, ignoring
		// case; otherwise the existing menu is reused.
		if (main.mUltaraMenu == null || (main.mUltaraMenu != null  && !main.mUltaraMenu.mMNum.equalsIgnoreCase(aMNum))) {
			main.mUltaraMenu = new UltraMenu(aContext, aName, aMNum);
		}  
		MAINVIEW.addView(main.mUltaraMenu.getWidget());	

		CHILDCOUNT=2;
	}

	/**
	 * Assumes main.mUltaraMenu was already built by the three-argument overload.
	 */
	protected void setMenuView() {
		MAINVIEW.removeAllViews();

		MAINVIEW.addView(main.mUltaraMenu.getWidget());
		CHILDCOUNT=2;
	}

	protected void setVideoListView(Context aContext, String aName, String aMNum, VideoList aVideoList) {
		MAINVIEW.removeAllViews();

		VidioListView v = new VidioListView(aContext, aName, aMNum, aVideoList);
		MAINVIEW.addView(v.getWidget());

		CHILDCOUNT=3;
	}

	protected void setPhotoListView(Context aContext, String aName, String aMNum, PhotoList aPhotoList) {
		MAINVIEW.removeAllViews();

		main.mPhotoListView = new PhotoListView(aContext, aName, aMNum, aPhotoList);
		MAINVIEW.addView(main.mPhotoListView.getWidget());
		CHILDCOUNT=4;
	}
	

	protected void gotPhotoActivty(Context aContext, PhotoList aPhotoList, String aCurrpage, String aMNum, String aTotalPage, String aTotalPhoto, String aPosition) {
		main.mActivityControllListner.goToPhotoPlay(aPhotoList.getUltras(), aPosition, aCurrpage, aTotalPhoto, aTotalPage, aMNum);
	}



	protected void gotVideoActivty(Context aContext, String aUrl, String aDate, String aTitle) {
		main.mActivityControllListner.goToVideoPlay(aUrl, aDate, aTitle);
	}

	/**
	 * Levels 3 to 5 return to the menu. At level 2, the activity finishes if the menu is the first
	 * screen, otherwise the main widget is shown. Level 1 finishes the activity, and any other
	 * value does nothing.
	 */
	protected void onBackPressed(Context aContext) {
		switch (CHILDCOUNT) {

		case 1:
			((Activity) aContext).finish();  
			break;

		case 2:
			if ( main.isMenuFirst ) {
				((Activity)aContext).finish();
			} else {
				setMainWidget();
			}
			break;

		case 3:
		case 4:
		case 5:		
			setMenuView();
			break;		
		} 
	}
}
