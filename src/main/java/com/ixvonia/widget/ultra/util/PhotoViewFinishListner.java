package com.ixvonia.widget.ultra.util;

import com.ixvonia.dto.Ultra;

import java.util.ArrayList;

/**
 * Position and size are passed as strings, not numbers.
 */
public interface PhotoViewFinishListner {
	
	/******************************************************************
	 * Called when the photo view finishes, with the Ultra list and the
	 * current position and size.
	 * @param aUltraList
	 * @param aPosition
	 * @param aSize
	 */
	public void PhotoViewFinish(ArrayList<Ultra> aUltraList, String aPosition, String aSize);
	
}
