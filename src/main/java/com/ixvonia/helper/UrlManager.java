/*
 * Holds the page names of the web screens as relative names with no host or path, so each must be
 * joined to a base address before it is loaded.
 */
package com.ixvonia.helper;

/**
 * 웹 페이지 URL을 지정하고 있는 클래스이다.
 * 
 */
public class UrlManager {
	public static final String WEB_INTRODUCTION = "smart_hp_intro.asp";
	public static final String WEB_PHOTO_SUM = "smart_hp_thumb.asp";
	public static final String WEB_NUMBER = "smart_hp_tel.asp";
	public static final String WEB_WAY = "smart_hp_map.asp";
	public static final String WEB_INFORMATION = "smart_hp_info.asp";
}
