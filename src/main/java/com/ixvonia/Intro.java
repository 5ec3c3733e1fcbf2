/*
 * Splash screen that shows the intro layout and records the video player class for
 * WebClientManager. It stores the version prefix and hcode through LibraryIntro, then starts the
 * login check one second later on the main thread.
 */
package com.ixvonia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixvonia.helper.WebClientManager;
import com.ixvonia.ultra.VidioPlayer;

public class Intro extends Activity
{
	private  Context mContext;
		
	private static boolean isFirstAppOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		String hcode = "zentaria"; 

		// 스트리밍할 비디오 플레이어 지정
		WebClientManager.mVidioPlayer = VidioPlayer.class;
		
		
		// 인트로 라이브러리 시작
		final LibraryIntro intro = new LibraryIntro(this);
		// Version prefix: LibraryIntro appends the installed versionName, so "1.2" gives
		// "zentaria_android_v1.2".
		intro.setAppInfo("zentaria_android_v", hcode);

		Handler mHandler= new Handler();
		// The 1000 ms delay keeps the intro layout on screen before loginStart begins.
		mHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{	  				
				intro.loginStart();									            
			}
		}, 1000);
	}
}
