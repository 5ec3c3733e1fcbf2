/*
 * Builds paths under an app-named folder on external storage, with fixed names for subfolders and
 * files. Each directory getter calls makeDir first, which creates the root and the Photos, Videos
 * and Temps folders when they are missing and returns the root.
 */
package com.ixvonia.helper;

import android.content.Context;
import android.os.Environment;

import com.ixvonia.R;

import java.io.File;

public class FileManager {
	public static final String BACKUP_NAME ="zentaria.csv";
	public static final String TEMPS = "Temps";
	public static final String PHOTOS = "Photos";
	public static final String VIDEOS="Videos";
	public static final String BACKUP = "BackUp";
	public static final String IMAGE_NAME = "temp.jpg";
	public static final String AUDIO_NAME = "temp.3gp";
	
	public static File getDataBaseFile(Context mContext){
		// Hard-codes the usual app data path plus the database name that DataBaseManager opens.
		File f = new File("/data/data/"+mContext.getPackageName()+"/databases/"+DataBaseManager.DATABASE_NAME);
		return f;
	}
	
	public static File makeDir(Context mContext){
		File superDir = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), mContext.getResources().getString(R.string.app_name) );
		if( !superDir.isDirectory() ) superDir.mkdirs();
		File dir = new File( superDir, PHOTOS );
		if( !dir.isDirectory() ) dir.mkdirs();
		dir = new File( superDir, VIDEOS );
		if( !dir.isDirectory() ) dir.mkdirs();
		dir = new File( superDir, TEMPS );
		if( !dir.isDirectory() ) dir.mkdirs();
		return superDir;
	}
	
	public static File getPhotosDir(Context mContext){
		File file = new File(makeDir(mContext), PHOTOS);
		return file;
	}
	
	public static File getVideosDir(Context mContext){
		File file = new File(makeDir(mContext), VIDEOS);
		return file;
	}
	
	public static File getTempDir(Context mContext){
		File file = new File(makeDir(mContext), TEMPS);
		return file;
	}
	
	/**
	 * makeDir does not create BackUp, so unlike the other getters this can return a folder that
	 * does not exist yet.
	 */
	public static File getBackUpDir(Context mContext){
		File file = new File(makeDir(mContext), BACKUP);
		return file;
	}
}
