/*
 * One static helper that reads the display density from the context's resources.
 */
package com.ixvonia.util;

import android.content.Context;

public class Dip {

	/**
	 * The screen's density in dpi, e.g. 160 on a medium density screen.
	 */
	public static int getMyDip(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
