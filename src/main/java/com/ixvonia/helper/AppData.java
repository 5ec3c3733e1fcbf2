/*
 * Process-wide static holders for a device flag and the app version string.
 */
package com.ixvonia.helper;

public class AppData {
	public static boolean	isSamsung = false;
	public static String	appVersion;
}
