/*
 * Turns a login reply (Roots) into saved session settings and then drives the follow-up screens
 * through a Handler. The caller first passes the result of HttpManager.login or loginHP to
 * memberLogin or phoneLogin. That sets the roots field, which noticeData and getchangePW read
 * later, so calling either of those first fails on a null roots. noticeData ends either by showing
 * the notice popup on the handler's thread or by sending message 0, and the popup sends message 0
 * when it is confirmed. The caller therefore gets one message 0 on every path.
 */
package com.ixvonia.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ixvonia.R;
import com.ixvonia.dto.Member;
import com.ixvonia.dto.Roots;

/**
 * 로그인을 위한 클래스이다.
 */
public class LoginManager {
	private Roots roots;
	private Context mContext;
	private ProgressDialog dialog;
	private PreferencesManager pm;
	private Handler handler;
	/**
	 * Constructor
	 * @param aContext
	 * @param aHandler
	 */
	public LoginManager(Context aContext, Handler aHandler) {
		mContext = aContext;
		this.handler = aHandler;
		pm = new PreferencesManager(mContext);
	}
	
	public LoginManager(Context aContext, Handler aHandler, ProgressDialog pd) {
		mContext = aContext;
		this.handler = aHandler;
		this.dialog = pd;
		pm = new PreferencesManager(mContext);
	}
	
	/**
     * 회원 로그인
     * 회원정보, 로그인 타입 등을 저장한다.
     * @return String - 로그인 결과
     * */
	public String memberLogin(Roots rt, String id, String pw) {
		
		roots = rt;
		if(roots != null) {
			// Settings are written only when the result is exactly OK. The result string is
			// returned either way, and null is returned only when no reply arrived.
			if(roots.getResult().equals("OK")) {			
				pm.setID(id);													
				pm.setPW(pw);													
				pm.setIsAutoLogin(true);										
				pm.setIsLogin(true);											
				pm.setBabydue(roots.getMember().getBabydue());					
				pm.setName(roots.getMember().getName());							
				pm.setLoginType("zentaria");										
				pm.setCdtype(roots.getCdtype());							//일반(N) or 쿠플러
				pm.setBarcode_reg(roots.getBarcode_reg());					//스티커(Y) or 카드(N)
				pm.setWmvpolicy(roots.getWmvpolicy());
				pm.setLoginPW(null);											
			}
			return roots.getResult();
		}
		return null;
	}
	
	/**
     * 설치 자동 로그인
     * 회원정보, 로그인 타입 등을 저장한다.
     * 로그인 타입은 invite
     * @return String - 로그인 결과
     * */
	public String phoneLogin(Roots rt) {
		
		roots = rt;
		if(roots != null) {
			if(roots.getResult().equals("OK")) {
				pm.setIsAutoLogin(true);										
				pm.setIsLogin(true);											
				// An invite login has no id, password or due date, and cdtype and barcode_reg are
				// fixed to N and Y rather than taken from the reply.
				pm.setBabydue(null);											
				pm.setName(roots.getMember().getName());						
				pm.setLoginType("invite");										
				pm.setCdtype("N");											
				pm.setBarcode_reg("Y");											
			}	
			return roots.getResult();
		}
		return null;
	}
	
	/**
     * 공지사항
     * 공지사항이 다를 경우 팝업을 생성한다.
     * */
	public void noticeData() {
		
		String nId = roots.getNotice() != null? roots.getNotice().getId() : null;
		if(nId != null) {
			// A notice pops up once per id: the new id is saved before the popup is posted, so a
			// later login with the same id goes straight to message 0.
			if(!nId.equals(new PreferencesManager(mContext).getNoticeId())) {
				new PreferencesManager(mContext).setNoticeId(nId);
				handler.post(new Runnable () {
					@Override
					public void run() {
						// The progress dialog from the three-argument constructor is dismissed
						// first so the popup is not hidden behind it.
						if(dialog != null) dialog.dismiss();
						noticePopup();
					}
				});
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
     * 로그인 변경
     * 비밀번호 변경이 필요한지 확인한다.
     * @return String - 변경여부
     * */
	public String getchangePW() {
		
		Member m = roots.getMember();
		String change = null;
		if(m != null) {
			change = roots.getMember().getChangePW();
		}
		// Never returns null: a missing member or missing value gives an empty string.
		if(change == null) change = "";
		return change;
	}
	
	/* ++++++++++++++++++++
	 * + Function Set     +
	 * ++++++++++++++++++++ */
	/**
     * Notice 팝업 생성
     * */
	private void noticePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(roots.getNotice().getText());
		builder.setPositiveButton(mContext.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				handler.sendEmptyMessage(0);
			}
		});
		builder.create();
		builder.show();
	}
}
