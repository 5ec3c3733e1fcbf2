package com.ixvonia.widget.ultra.util;

import com.ixvonia.dto.Ultra;

import java.util.ArrayList;

/**
 * Implemented by the host to open video or photo playback for a chosen item.
 */
public interface ActivityControllListner {
	public void goToVideoPlay(String seq, String name, String path);
	public void goToPhotoPlay(ArrayList<Ultra> ultras, String userseq, String file_ultraseq, String file_name, String pthumb, String unm);
}
