/*
 * Wraps each server call in one method that builds a form body, POSTs it to a page under DOMAIN
 * and passes the reply stream to XmlParserHelper, which turns it into a Roots, MemberList,
 * PhotoList, VideoList or ContactList. Every call takes the same path: open the connection, attach
 * the stored cookie where the page needs a session, send through getConnectInputStream, parse, and
 * release through connectionClose in finally. The two login methods read the Set-Cookie headers
 * and save them through PreferencesManager. The list and invite calls send that saved cookie back,
 * so they only work after a login has stored one. Any exception is logged and becomes a null
 * return, so every caller must check for null.
 */
package com.ixvonia.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixvonia.R;
import com.ixvonia.dto.ContactList;
import com.ixvonia.dto.MemberJoin;
import com.ixvonia.dto.MemberList;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.Roots;
import com.ixvonia.dto.VideoList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpManager {
	
	/**
	 * Holds the session cookie that the login calls write and the list and invite calls read back.
	 */
	private PreferencesManager pm;
	private XmlParserHelper mParser;
	/**
	 * Static, so it is shared by all instances, and each new HttpManager replaces it.
	 */
	private static Context mContext;
	/**
	 * Stays null until the first HttpManager is constructed, so every request URL depends on the
	 * constructor having run.
	 */
	public static String DOMAIN = null;

    /**
     * 생성자
     * @param aContext
     * */
	public HttpManager(Context aContext) {
		this.mContext = aContext;
		
		// Recomputed on every construction from the app_domain resource plus a fixed path; because
		// DOMAIN is static, the latest construction sets it for all instances.
		DOMAIN = mContext.getResources().getString(R.string.app_domain) + "/medismart/zentaria";
	
		pm = new PreferencesManager(aContext);
		mParser = new XmlParserHelper(aContext);
	}
	
	/**
     * 인증
     * 핸드폰 번호와 인증번호로 본인 인증을 요청한다.
     * @param HP -핸드폰 번호
     * @param CER_NUM -인증번호
     * @return Roots - 인증 성공 여부
     * */
	public Roots phoneCheck(String aHP, String aCER_NUM) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		// Values here are appended without URL encoding, so the number and code must contain no
		// '&' or '='.
		params.append("hp").append("=").append(aHP);
		params.append("&").append("cer_num").append("=").append(aCER_NUM);
		
		try {
			URL url = new URL(DOMAIN+"/smart_send_sms_ok_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			in = getConnectInputStream(connection, params);
			// Any failure, including an error status raised by getInputStream, skips this line and
			// leaves rtData null.
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 인증번호 요청
     * 핸드폰 번호로 인증번호를 요청한다.
     * @param HP -핸드폰 번호
     * @return Roots - 인증 정보
     * */
	public Roots phoneSend(String aHP) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		params.append("hp").append("=").append(aHP);
		
		try {
			URL url = new URL(DOMAIN+"/smart_send_sms_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 로그인
     * @param ID -ID
     * @param PW -비밀번호
     * @param HP -핸드폰 번호
     * @return Roots - 로그인 정보
     * */
	public Roots login(String id, String pw, String hp) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		// Unlike most calls here, every key and value goes through encoder, so a password with
		// '&', '=' or Korean text still arrives as one field.
		params.append(encoder("userid")).append("=").append(encoder(id));
		params.append("&").append(encoder("type")).append("=").append(encoder("zentaria"));
		params.append("&").append(encoder("userpw")).append("=").append(encoder(pw));
		params.append("&").append(encoder("version")).append("=").append(encoder(AppData.appVersion));
		// The server always gets an hp field; a missing number is sent as the text 0.
		if(hp == null) hp = "0";
		params.append("&").append(encoder("hp")).append("=").append(encoder(hp));
		
		try {
			URL url = new URL(DOMAIN+"/smart_login_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			// Runs in finally, and before connectionClose disconnects, so the cookie is read even
			// when parsing fails. When the connection was never opened it is null and nothing is
			// stored.
			cookieMapping(connection);
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 핸드폰 번호 로그인
     * @param HP -핸드폰 번호
     * @return Roots - 로그인 정보
     * */
	public Roots loginHP(String aHP) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		// Uses the same login page as login, but with type=invite, no id or password, and no
		// encoding.
		params.append("hp").append("=").append(aHP);
		params.append("&").append("type").append("=").append("invite");
		params.append("&").append("version").append("=").append(AppData.appVersion);
		
		try {
			URL url = new URL(DOMAIN+"/smart_login_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			cookieMapping(connection);
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 회원가입
     * @param aMember -가입회원 정보
     * @return Roots - 회원가입 정보
     * */
	public Roots memberJoin(MemberJoin aMember) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		// Fields are taken from MemberJoin as they are; a null field is appended by StringBuffer
		// as the text null.
		params.append("name").append("=").append(aMember.name);
		params.append("&").append("jumin1").append("=").append(aMember.jumin1);
		params.append("&").append("jumin2").append("=").append(aMember.jumin2);
		params.append("&").append("hp").append("=").append(aMember.hp);
		params.append("&").append("email").append("=").append(aMember.email);
		params.append("&").append("agree1").append("=").append(aMember.agree1);
		params.append("&").append("agree2").append("=").append(aMember.agree2);
		params.append("&").append("agree3").append("=").append(aMember.agree3);

		try {
			URL url = new URL(DOMAIN+"/smart_regist_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 가족 리스트
     * @return MemberList - 가족 리스트
     * */
	public MemberList memberList() {
		HttpURLConnection connection = null;
		InputStream in = null;
		MemberList rtData = null;
		
		try {
			URL url = new URL(DOMAIN+"/smart_member_list_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			// The cookie saved by the last login identifies the session; if none was saved,
			// getCookie returns null.
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, null);
			rtData = mParser.getMemberList(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 사진 리스트
     * @param mnum -회원구분 번호 (MNUM - 본인, MNUM1, MNUM2, MNUM3 - 기타 가족)
     * @param page -페이지 번호
     * @return PhotoList - 사진 리스트
     * */
	public PhotoList photoList(String mnum, int page) {
		HttpURLConnection connection = null;
		InputStream in = null;
		PhotoList rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		params.append("mnum").append("=").append(mnum);
		// The int page is appended as decimal text, for example page 2 gives page=2.
		params.append("&").append("page").append("=").append(page);
		
		try {
			URL url = new URL(DOMAIN+"/smart_photo_list_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, params);
			rtData = mParser.getPhotoList(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 동영상 리스트
     * @param mnum -회원구분 번호 (MNUM - 본인, MNUM1, MNUM2, MNUM3 - 기타 가족)
     * @param page -페이지 번호
     * @return VideoList - 동영상 리스트
     * */
	public VideoList videoList(String mnum, int page) {
		HttpURLConnection connection = null;
		InputStream in = null;
		VideoList rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		params.append("mnum").append("=").append(mnum);
		params.append("&").append("page").append("=").append(page+"");
		
		try {
			URL url = null;
			// Exactly "1" in the stored wmvpolicy selects the wmv list page; any other value,
			// including the empty default before a login, selects the regular video page.
			if(pm.getWmvpolicy().equals("1")) {
				url = new URL(DOMAIN+"/smart_wmv_list_xml.asp");
			} else {
				url = new URL(DOMAIN+"/smart_video_list_xml.asp");
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, params);
			rtData = mParser.getVideoList(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 초대 리스트
     * @return ContactList - 초대 리스트
     * */
	public ContactList contactList() {
		HttpURLConnection connection = null;
		InputStream in = null;
		ContactList rtData = null;
		
		try {
			URL url = new URL(DOMAIN+"/smart_contact_list_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, null);
			rtData = mParser.getContactList(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 초대 상태 변경
     * @param HP -핸드폰 번호
     * @param STATUS -초대 상태 코드 (1 - 앱 링크가 보내질 준비, 2 - 앱 링크 삭제 후 초대 코드 보내질 준비)
     * @return Roots - 변경 결과
     * */
	public Roots inviteChange(String hp, String status) {
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		params.append("hp").append("=").append(hp);
		params.append("&").append("status").append("=").append(status);
		
		try {
			URL url = new URL(DOMAIN+"/smart_change_status_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * 초대 요청
     * @param HP -핸드폰 번호
     * @param MSG -보낼 메세지
     * @return Roots - 초대 결과
     * */
	public Roots inviteSend(String hp, String msg) {
		
		// getHcode falls back to zentaria when no hcode is stored.
		String hCode = pm.getHcode();	// 기본값 zentaria
		HttpURLConnection connection = null;
		InputStream in = null;
		Roots rtData = null;
		
		// Parameter setting
		StringBuffer params = new StringBuffer();
		params.append("hp").append("=").append(hp);
		// Only msg is encoded, since it is free text that may hold spaces, '&' or Korean.
		params.append("&").append("msg").append("=").append(encoder(msg));
		// hcode is sent only when it is set and is not the default zentaria, so a default user's
		// request carries just hp and msg.
		if(hCode != null) {		// 기본값(zentaria)이 아닐 때만 전송
			if(!hCode.equals("zentaria")) {
				params.append("&").append("hcode").append("=").append(hCode);
			}
		}
		try {
			URL url = new URL(DOMAIN+"/smart_invite_sms_xml.asp");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("cookie", pm.getCookie());
			in = getConnectInputStream(connection, params);
			rtData = mParser.getRoots(in);
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		} finally {
			connectionClose(in, connection);
		}
		return rtData;
	}
	
	/**
     * GeoCoder
     * @param GEO_CODE - 위도, 경도 좌표
     * @return String - 번지 이름
     * */
	public String geoCoder(String geo) {
		// Unlike the other calls, this one does a plain GET to the Google geocoding XML service
		// through openStream, without DOMAIN, cookie or XmlParserHelper. It returns the text of
		// the first formatted_address element, or null if there is none or the request fails.
		String firstAddress = null;
		InputStream in = null;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			URL url = new URL("http://maps.google.com/maps/api/geocode/xml?latlng=" + geo + "&language=ko&sensor=true");
			in = url.openStream();
			xpp.setInput(in, "UTF-8");

			int eventType = xpp.getEventType();

			boolean done = false;
			// done ends the loop at the first formatted_address, so any later results in the reply
			// are ignored.
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						if (xpp.getName().equalsIgnoreCase("formatted_address")) {
							firstAddress = xpp.nextText();
							done = true;
						}
						break;
					}
				}
				eventType = xpp.next();
			}
		} catch(Exception e) {
			Log.i("http", "Exception = "+e.toString());
		}finally {
			// No connection object exists here, so only the stream is closed.
			connectionClose(in, null);
		}
		return firstAddress;
	}
	
	/* ++++++++++++++++++++
	 * + Function Set     +
	 * ++++++++++++++++++++ */
	/**
     * Http Connection 설정 후 파라미터 전송
     * @return InputStream - Stream 객체
     * */
	private InputStream getConnectInputStream(HttpURLConnection aHttpURLConnection, StringBuffer params) throws Exception {

		// These settings must be made before getOutputStream, which starts the connection. The
		// result is a POST that both sends and reads, bypasses caches, and gives up after 5000 ms
		// on connect or on read.
		if(aHttpURLConnection != null) {
			aHttpURLConnection.setDoInput(true);
			aHttpURLConnection.setDoOutput(true);
			aHttpURLConnection.setUseCaches(false);
			aHttpURLConnection.setRequestMethod("POST");
			aHttpURLConnection.setConnectTimeout(5000);
			aHttpURLConnection.setReadTimeout(5000);
		}
	
		PrintWriter out = new PrintWriter(new OutputStreamWriter(aHttpURLConnection.getOutputStream()));
		if(params != null) {
			out.write(params.toString());
		}
		// flush sends the buffered body before getInputStream waits for the reply.
		out.flush();
		
		// getInputStream throws for an error status; every caller catches that and returns null.
		return aHttpURLConnection.getInputStream();
	}

	/**
     * 쿠키 매핑 (이후로 전송되는 Request 에는 쿠키값 매핑)
     * */
	private void cookieMapping(HttpURLConnection aHttpURLConnection) {
		if(aHttpURLConnection != null) {
			Map<String, List<String>> webHeaders = aHttpURLConnection.getHeaderFields();
			if(webHeaders != null) {
				List<String> cookies = webHeaders.get("set-cookie");
				String cookie = new String();
				if(cookies != null) {
					for(String string : cookies){
				    	// Each value has path=/ removed and the values are joined with no
				    	// separator. For example, "a=1; path=/" and "b=2; path=/" become "a=1;
				    	// b=2; ".
				    	cookie += string.replace("path=/", "");
				    }
				}
				// Stored even when empty, so a reply with no cookies replaces the saved cookie
				// with an empty string.
				pm.setCookie(cookie);
			}
		}
	}
	
	/**
     * Connection Close
     * */
	private void connectionClose(InputStream aInputStream, HttpURLConnection aHttpURLConnection) {
		try {
			// The stream is closed before disconnect; a close failure is only printed, so
			// disconnect still runs.
			if(aInputStream != null) aInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(aHttpURLConnection != null) aHttpURLConnection.disconnect();
	}
	
	/**
     * Xml 저장
     * */
	private void xmlSave(InputStream aInputStream) {
		try {
			File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "abcd");
			if(!filePath.exists()){
				filePath.mkdirs();
			}
			File xmlFile = new File(filePath, "test.xml");
			FileOutputStream fo = new FileOutputStream(xmlFile);
			
			byte[] bytes = new byte[1024];
			int count;
			
			while( true ){
				count = aInputStream.read(bytes);
				if( count == -1 ){
					break;
				}
				fo.write(bytes,0,count);
			}
			
			fo.close();
		} catch( Exception e){
			
		}
	}
	
	/**
     * 한글 Encoder (특수문자 때문에)
     * */
	private String encoder(String msg) {
		// Uses the one-argument URLEncoder.encode: spaces become + and non-ASCII text is
		// percent-encoded.
		return URLEncoder.encode(msg);
	}
}
