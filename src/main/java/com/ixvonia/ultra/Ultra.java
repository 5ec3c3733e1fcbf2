/*
 * Tab activity that hosts the ultrasound media screen (UltraMain) alongside a MainWidget and
 * passes its lifecycle events to them. A preference value chooses between two video players.
 * Photos open in PhotoPlayer for a result, and the returned list and position are pushed back into
 * the photo list view.
 */
package com.ixvonia.ultra;

import android.content.Intent;
import android.os.Bundle;

import com.ixvonia.CommonActivity;
import com.ixvonia.TabRegister;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.widget.main.MainWidget;
import com.ixvonia.widget.ultra.UltraMain;
import com.ixvonia.widget.ultra.util.ActivityControllListner;
import com.zentaria.hellobaby.media.streaming.UltraMovieViewStreaming;

import java.util.ArrayList;

public class Ultra extends CommonActivity implements ActivityControllListner {

	private UltraMain widget;
	private MainWidget mainWidget;
	
	//wmv영상에 대한 스트리밍 정책 여부 
	private PreferencesManager pm;

	@Override
	protected void onResume() {
		super.onResume();
		// Tab registration runs on every resume, before the main widget resumes.
		TabRegister.TabRegist(this);
		mainWidget.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainWidget.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		widget = new UltraMain(this, mainview);
		mainWidget = new MainWidget(this);
		
		pm = new PreferencesManager(this);

	}

	@Override
	public void onBackPressed() {
		widget.onBackPressed();
	}

	@Override
	public void goToVideoPlay(String aUrl, String aDate, String aTitle) {
		
		// Only the exact string "1" selects the streaming player; any other value falls back to
		// VidioPlayer. Both players receive the same url, date and title extras.
		if(pm.getWmvpolicy().equals("1")) {
			/* wmv 스트리밍 처리 */
			startActivity(new Intent(this, UltraMovieViewStreaming.class).putExtra("url", aUrl).putExtra(
			"date", aDate).putExtra("title", aTitle));
		} else {	
			//기존 영상 재생 
			startActivity(new Intent(this, VidioPlayer.class).putExtra("url", aUrl).putExtra(
			"date", aDate).putExtra("title", aTitle));
		}
	}

	@Override
	public void goToPhotoPlay(ArrayList<com.ixvonia.dto.Ultra> aPhotoList, String aPosition, String aPage,
	String aTotal, String aTotalPage, String aNum) {
		// The request code is 1, but onActivityResult tests only the result code.
		startActivityForResult(new Intent(this, PhotoPlayer.class)
				.putExtra("array", aPhotoList).putExtra("position", aPosition)
				.putExtra("page", aPage).putExtra("total", aTotal)
				.putExtra("totalpage", aTotalPage).putExtra("num", aNum), 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PhotoPlayer finishes with result code 1. The list comes back as the serializable "array"
		// extra and is passed to the list view, together with the last position and page, so the
		// list resumes where the viewer stopped.
		if (resultCode == 1) {
			if (data != null) {
				ArrayList<com.ixvonia.dto.Ultra> lUl = (ArrayList<com.ixvonia.dto.Ultra>) data
						.getSerializableExtra("array");
				widget.mPhotoListView.changePhotoList(lUl, data
						.getStringExtra("lastposition"), data
						.getStringExtra("lastpage"));
			}
		}
	}
}
