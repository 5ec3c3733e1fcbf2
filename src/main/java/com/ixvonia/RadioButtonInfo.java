/*
 * Declares constants for two tab names and the radio button values, plus a method that returns an
 * int for a tab name.
 */
package com.ixvonia;

public interface RadioButtonInfo {	
	public static int MAX_RADIO_BUTTON 	= 2;
	public static String TAB_SETTING 	= "tab_setting";
	public static String TAB_ULTRA 		= "tab_ultra";	
	
	/**
	 * At -1, TAB_NONE lies outside the 0 and 1 values of TAB_0 and TAB_1.
	 */
	public static int TAB_NONE	= -1;
	public static int TAB_0		= 0;
	public static int TAB_1		= 1;
	
	//현재 선택되어진 라디오 버튼의 값을 얻는다.
	public int getRadioButton(String tabName);	
}
