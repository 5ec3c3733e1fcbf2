package com.ixvonia.widget.ultra.util;

import android.os.Build;

import java.util.StringTokenizer;

/**
 * Property 관련해서 체크할 사안이 있으면 이곳에서 처리한다.
 */
public final class PropertyChecker {
	/** Property Check 완료 여부 */
	private static boolean propertyChecked = false;
	/** SMS 저장 여부 */
	private static boolean smsSave = false;
	
	/**
	 * Special SMS Save Model 여부 확인하는 메서드
	 * @param aModelList semicolon-separated model names
	 * @return Special SMS Save 여부
	 */
	public static synchronized boolean isSaveSMS(String aModelList) {
		// The result is computed once. Later calls return it even when a different model list is
		// passed.
		if(propertyChecked) {
			return smsSave;
		}
		propertyChecked = true;
		if(aModelList != null) {
			// Each token is compared to Build.MODEL ignoring case, and a match counts only on API
			// level 8.
			StringTokenizer st = new StringTokenizer(aModelList, ";");
			while(st.hasMoreTokens()) {
				String savedModel = st.nextToken();
				if(Build.MODEL.equalsIgnoreCase(savedModel)) {
					if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
						//Firmware 2.2 에서만 처리한다.
						smsSave = true;
					}
				}
			}
			return smsSave;
		}
		return smsSave;
	}
}
