/*
 * Reads and writes the app's settings in one SharedPreferences file named pref, with a getter and
 * setter per key. Each setter commits at once, so when it returns the value is saved and visible
 * to every other PreferencesManager instance. Getters supply a default when a key is absent, and
 * the defaults differ: null for id, pw, cookie, phoneNumber and Server; a single space for
 * loginType, name and babydue; an empty string for most other strings; and zentaria for hcode.
 * zentariaMapping copies login state from the older SayBaby file into this one and then empties
 * that file.
 */
package com.ixvonia.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 환경설정 저장을 위한 클래스이다.
 * 일회성 데이터의 저장과 관리를 위해서 사용한다.
 * "SharedPreferences"를 활용한다.
 */
public class PreferencesManager {	
	private Context mContext;
	private SharedPreferences pref;
	private SharedPreferences.Editor saver;
	
	/**
	 * Constructor
	 * @param ctx
	 */
	public PreferencesManager(Context ctx){
		this.mContext = ctx;
		pref = ctx.getSharedPreferences("pref", 0);
		// One editor is kept per instance and reused; every setter commits right after its put, so
		// no change waits for a later call.
		saver = pref.edit();
	}
	
	/**
    * 공지사항 다시 보기
    * @param isNoti
    * */
	public void setNoticeAgain(boolean isNoti){
		saver.putBoolean("noticeAgain", isNoti);
		saver.commit();
	}
	
	public boolean getNoticeAgain(){
		return pref.getBoolean("noticeAgain", false);
	}
	
	/**
    * 아이디 저장
    * @param id 저장할 아이디
    * */
	public void setID(String id){
		saver.putString("id", id);
		saver.commit();
	}
	
	public String getID(){
		return pref.getString("id", null);
	}
	
	/**
    * 비밀번호 저장
    * @param pw 저장할 비밀번호
    * */
	public void setPW(String pw){
		saver.putString("pw", pw);
		saver.commit();
	}
	
	public String getPW(){
		return pref.getString("pw", null);
	}
	
	/**
    * 로그인 여부를 저장
    * @param login 로그인 여부
    * */
	public void setIsLogin(boolean login){
		saver.putBoolean("IsLogin", login);
		saver.commit();
	}
	
	public boolean getIsLogin(){
		return pref.getBoolean("IsLogin", false);
	}
	
	/**
    * 자동 로그인 플래그를 저장
    * @param login 자동 로그인 플래그
    * */
	public void setIsAutoLogin(boolean login){
		saver.putBoolean("AutoLogin", login);
		saver.commit();
	}
	
	public boolean getIsAutoLogin(){
		return pref.getBoolean("AutoLogin", false);
	}
	
	/**
    * 최초 실행 여부를 저장
    * @param bool 최초 실행 여부
    * */
	public void setIsNotFirst(boolean bool){
		saver.putBoolean("IsNotFirst", bool);
		saver.commit();
	}
	
	public boolean getIsNotFirst(){
		return pref.getBoolean("IsNotFirst", false);
	}
	
	/**
    * 쿠키값 저장
    * @param cookie 저장할 쿠키
    * */
	public void setCookie(String cookie){
		saver.putString("cookie", cookie);
		saver.commit();
	}
	
	public String getCookie(){
		return pref.getString("cookie", null);
	}
	
	/**
    * 전화번호 저장
    * @param number 저장할 전화번호
    * */
	public void setPhoneNumber(String number){
		saver.putString("phoneNumber", number);
		saver.commit();
	}
	
	public String getPhoneNumber(){
		return pref.getString("phoneNumber", null);
	}
	
	/**
    * 로그인 타입 저장
    * @param type 저장할 로그인 타입
    * */
	public void setLoginType(String type){
		saver.putString("loginType", type);
		saver.commit();
	}
	
	public String getLoginType(){
		// The default is a single space, not null, so callers can use equals without a null check;
		// it matches neither invite nor zentaria.
		return pref.getString("loginType", " ");
	}
	
	/**
    * 이름 저장
    * @param name 저장할 이름
    * */
	public void setName(String name){
		saver.putString("name", name);
		saver.commit();
	}
	
	public String getName(){
		return pref.getString("name", " ");
	}
	
	/**
    * 예정일 저장
    * @param babydue 저장할 예정일
    * */
	public void setBabydue(String babydue){
		saver.putString("babydue", babydue);
		saver.commit();
	}
	
	public String getBabydue(){
		return pref.getString("babydue", " ");
	}
	
	/**
    * 일차 카운트와 그 기준 날짜
    * */
	public int getDiffCount(){
		// Both values start at 0 until something has been stored.
		return pref.getInt("diffcount", 0);
	}
	
	public long getDiffCountDate(){
		return pref.getLong("diffcountdate", 0);
	}
	
	public void setDiffCount(int count){
		saver.putInt("diffcount", count);
		saver.commit();
	}
	
	public void setDiffCountDate(long date){
		saver.putLong("diffcountdate", date);
		saver.commit();
	}
	
	/**
    * 공지사항 ID
    * */
	public String getNoticeId() {
		// The empty default differs from any non-empty notice id, so the first such id seen makes
		// LoginManager.noticeData show its popup.
		return pref.getString("noticeid", "");
	}
	
	public void setNoticeId(String id) {
		saver.putString("noticeid", id);
		saver.commit();
	}
	
	/**
    * 쿠플러 member 사용 여부
    * */
	public String getCdtype() {
		return pref.getString("cdtype", "");
	}
	
	public void setCdtype(String cdtype) {
		saver.putString("cdtype", cdtype);
		saver.commit();
	}
	
	/**
    * 스티커 카드 사용 여부
    * */
	public String getBarcode_reg() {
		return pref.getString("barcode_reg", "");
	}
	
	public void setBarcode_reg(String barcode_reg) {
		saver.putString("barcode_reg", barcode_reg);
		saver.commit();
	}
	
	/**
    * wmv 재생여부
    * */
	public String getWmvpolicy() {
		return pref.getString("wmvpolicy", "");
	}
	
	public void setWmvpolicy(String Wmvpolicy) {
		saver.putString("wmvpolicy", Wmvpolicy);
		saver.commit();
	}
	
	
	public String getLoginPW() {
		return pref.getString("login", "");
	}
	
	public void setLoginPW(String login) {
		saver.putString("login", login);
		saver.commit();
	}
	
	/**
    * hcode (기본값 zentaria)
    * */
	public String getHcode() {
		// zentaria is the value that HttpManager.inviteSend treats as a reason to leave hcode out.
		return pref.getString("hcode", "zentaria");
	}
	
	public void setHcode(String hcode) {
		saver.putString("hcode", hcode);
		saver.commit();
	}
	
	/**
    * 이전 "SayBaby" 설정의 로그인 정보를 옮겨오고 이전 설정은 지운다.
    * @return 이전 설정에 로그인 상태가 있었는지 여부
    * */
	public boolean zentariaMapping() {
		boolean isInit = false;
		
		// This local pref reads the old SayBaby file and hides the field of the same name, so the
		// setters below still write to the pref file.
		SharedPreferences pref = mContext.getSharedPreferences("SayBaby", 0);
		String id = pref.getString("id", null);
		// The old file used the key pass for the password and certPhone for the phone number; they
		// are copied into pw and phoneNumber.
		String pw = pref.getString("pass", null);
		String certPhone = pref.getString("certPhone", null);
		String loginType = pref.getString("logintype", null);
		String isHasLogin = pref.getString("ishaslogin", null);
		
		if(id != null) setID(id);
		if(pw != null) setPW(pw);
		if(certPhone != null) setPhoneNumber(certPhone);
		if(loginType != null) setLoginType(loginType);
		// Only the string Y in ishaslogin counts as logged in; it turns on both login flags and
		// makes the method return true.
		if(isHasLogin != null) {
			if(isHasLogin.equals("Y")) {
				setIsLogin(true);
				setIsAutoLogin(true);
				isInit = true;
			}
		}
		// The old file is cleared whether or not anything was copied, so a second call finds
		// nothing and returns false.
		pref.edit().clear().commit();
		return isInit;
	}

	public void helloMapping(){
	}
	
	public void setServer(String server) {
		
		saver.putString("Server", server);
		saver.commit();
	}
	
	public String getServer() {
		
		return pref.getString("Server", null);
	}
	
	
	public void setGPSused(boolean flag) {
		
		saver.putBoolean("gps", flag);
		saver.commit();
	}
	
	public boolean getGPSused() {
		
		return pref.getBoolean("gps", false);
	}
}
