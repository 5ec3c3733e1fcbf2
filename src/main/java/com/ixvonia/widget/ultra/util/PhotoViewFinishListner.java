package com.ixvonia.widget.ultra.util;

import com.ixvonia.dto.Ultra;

import java.util.ArrayList;

/**
 * Position and page are passed as strings, not numbers.
 */
public interface PhotoViewFinishListner {
	
	/******************************************************************
	 * Called when the photo view finishes, with the Ultra list and the
	 * current position and page.
	 * @param aUltraList
	 * @param aPosition
	 * @param aPage
	 */
	public void PhotoViewFinish(ArrayList<Ultra> aUltraList, String aPosition, String aPage);
	
}
