/*
 * Runs the startup login check for the intro screen. setAppInfo stores the version string and
 * hcode. loginStart then runs a worker thread that reads the stored login type and credentials,
 * calls HttpManager and LoginManager, and posts a result code to the handler. The handler opens
 * Ultra or Setting, or shows an error through DialogGroup. The codes are 0 for no stored login, 1
 * for a rejected login, 2 for a server error and 3 for a null result.
 */
package com.ixvonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvonia.dto.Roots;
import com.ixvonia.helper.AppData;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.helper.LoginManager;
import com.ixvonia.helper.PreferencesManager;
import com.ixvonia.ultra.Ultra;
import com.ixvonia.view.DialogGroup;
import com.ixvonia.widget.ultra.util.PropertyChecker;

public class LibraryIntro 
{
	private Context mContext;
	private PreferencesManager pm;
			
	/**
	 * A semicolon-separated model list, handed unchanged to PropertyChecker.isSaveSMS. The result
	 * is stored in AppData.isSamsung.
	 */
	private String deviceModel = "SHW-M110S;SHW-M250S;SHW-M200S;SHW-M240S;SHW-M180S;SHW-M100S";
	
	public LibraryIntro(Context context)
	{		
		mContext = context;
		pm = new PreferencesManager(context);
	}
	
	public void setAppInfo(String appVersion, String hcode)
	{
		if (appVersion == null) appVersion = "hellobaby_android_v";
		if (hcode == null) hcode = "zentaria";
		
		PackageManager pack = mContext.getPackageManager();
		PackageInfo pi = null;
		try 
		{
			pi = pack.getPackageInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
			// Example: "zentaria_android_v" with versionName "1.2" gives "zentaria_android_v1.2". If
			// the package lookup fails, neither appVersion nor hcode is set.
			AppData.appVersion = appVersion+pi.versionName;
			pm.setHcode(hcode);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void loginStart()
	{		
		// Created on the calling thread but used only inside the worker thread below, where the
		// login requests run.
		final HttpManager http = new HttpManager(mContext);
		
		// 로그인 처리
		new Thread(new Runnable()
		{				
			public void run()
			{
				// 삼성단말 문자기능 지원 여부 체크
			    if (deviceModel != null)
			    {
			    	System.out.println("check model!!");
			    	AppData.isSamsung = PropertyChecker.isSaveSMS(deviceModel);
				}
			    
				// The handler is passed in here. This method sends no message for OK, so any
				// message after noticeData can only come through LoginManager.
				LoginManager login = new LoginManager(mContext, handler);
				
				// Only "zentaria" and "invite" trigger a login. Any other stored type goes to code
				// 0 after a one-second pause.
				if (pm.getLoginType().equals("zentaria"))
				{	
					// 정식회원 로그인 정보
					Roots roots = http.login(pm.getID(), pm.getPW(), pm.getPhoneNumber());
					// 정식회원 로그인
					String result = login.memberLogin(roots, pm.getID(), pm.getPW());
								     
					// A null result sends code 3. A non-null result other than OK, NO or ERR sends
					// no message at all.
					if (result != null)
					{
					    if (result.equals("OK"))
					    {
					    	login.noticeData();
					    }
					    else if (result.equals("NO"))
					    {		    	   
					    	// The message is queued before the stored fields are cleared. Case 1
					    	// reads none of those fields, so this order does not affect it.
					    	handler.sendEmptyMessage(1);				        	
					        pm.setID(null);
							pm.setPW(null);
							pm.setIsAutoLogin(false);
							pm.setIsLogin(false);
							pm.setBabydue(null);
							pm.setName(null);
							pm.setLoginType(null);
							pm.setServer(null);
					    }
					    else if (result.equals("ERR"))
					    {		    				       
					    	handler.sendEmptyMessage(2);				        			        	
					    }
					}
					else
					{					    				       
					    handler.sendEmptyMessage(3);
					}
				} 
				else if (pm.getLoginType().equals("invite"))
				{	
					// 초대회원 로그인 정보
					Roots roots = http.loginHP(pm.getPhoneNumber());
					// 초대회원 로그인
					String result = login.phoneLogin(roots);
					
					if (result != null)
					{
					    if (result.equals("OK"))
					    {			    	
					    	login.noticeData();			    	
					    }
					    else if (result.equals("NO"))
					    {		    	   
					    	handler.sendEmptyMessage(1);
					    	
					    	pm.setID(null);
							pm.setPW(null);
							pm.setIsAutoLogin(false);
							pm.setIsLogin(false);
							pm.setBabydue(null);
							pm.setName(null);
							pm.setLoginType(null);
							pm.setServer(null);
					    }
					    else if (result.equals("ERR"))
					    {		    				       
					    	handler.sendEmptyMessage(2);				        			        	
					    }
					}
					else
					{
						// 초대회원 로그인 실패
					    handler.sendEmptyMessage(3);
					}
				}
				else
				{
					// 로그인 하지 않은 상태
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * LibraryIntro. Intro constructs it in onCreate, so messages are handled on the main thread,
	 * where starting activities and showing toasts work.
	 */
	private final Handler handler = new Handler()
	{
		// 결과코드에 따라 처리
		public void handleMessage(Message msg)
		{
			Intent itnt;			
			switch (msg.what)
			{						
				case 0:
					// Code 0 re-reads the stored login flag. If the flag is set, Ultra opens.
					// Otherwise Setting is brought forward with the extra invite=setLogin.
					if (pm.getIsLogin())
					{
						itnt = new Intent(mContext, Ultra.class);
					}
					else
					{
						itnt = new Intent(mContext,Setting.class);
						itnt.putExtra("invite", "setLogin").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);						
					}
					// The cast requires the constructor's context to be an Activity. Finishing it
					// keeps the intro screen out of the back stack.
					mContext.startActivity(itnt);
					((Activity) mContext).finish();
					break;

				case 1:
					Toast.makeText(mContext, mContext.getText(R.string.login_no), Toast.LENGTH_SHORT).show();
					
					itnt = new Intent(mContext,Setting.class);
					itnt.putExtra("invite", "setLogin").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);											
					mContext.startActivity(itnt);
					((Activity) mContext).finish();
					break;
					
				case 2:
					// Both error codes pass their message to DialogGroup.activityFinish and start
					// no other screen.
					DialogGroup.activityFinish(mContext, mContext.getString(R.string.result_err));
					break;
					
				case 3:
					DialogGroup.activityFinish(mContext, mContext.getString(R.string.network_err));
					
					break;
			}
		}
	};
}
