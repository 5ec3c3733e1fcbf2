/*
 * Declares two callbacks: one passes a video URL, date and title; the other a photo list with
 * paging strings.
 */
package com.ixvonia.widget.ultra.util;

import com.ixvonia.dto.Ultra;

import java.util.ArrayList;

public interface ActivityControllListner {
	public void goToVideoPlay(String aUrl, String aDate, String aTitle);
	public void goToPhotoPlay(ArrayList<Ultra> aPhotoList, String aPosition, String aPage, String aTotal, String aTotalPage, String aNum);
}
