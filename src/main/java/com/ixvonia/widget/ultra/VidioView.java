/*
 * Plays a video from a URL and, when given a title, also saves it under a name built from the
 * title and date. If that saved file already exists it plays from disk; otherwise it streams the
 * URL while downThread copies the same URL into a .temp file, renaming it to the .mp4 name when
 * the copy ends normally. onStop sets a volatile flag that stops the copy and deletes the partial
 * file. Touching the player shows the control bar, whose done button finishes the hosting
 * Activity. The built view replaces everything in aMain when one is given.
 */
package com.ixvonia.widget.ultra;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixvonia.R;
import com.ixvonia.helper.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public class VidioView implements View.OnTouchListener, View.OnClickListener {
	private VideoView vidio;
	private LinearLayout mMainView;
	private View widget;
	private Context mContext;
	private String filename;

	private LinearLayout vvcCtrlBar;
	private Button vvcCtrlBtnDone;

	private HttpURLConnection conn;
	private File tempFile;
	private File file;
	/**
	 * Shared with downThread; volatile so that the write in onStop is seen by the copy loop.
	 */
	private volatile boolean isRunning = true;

	private ProgressBar progressBar;
	
	class sss extends VideoView {

		public sss(Context context) {
			super(context);
		}

		@Override
		public void setVideoURI(Uri uri) {
			super.setVideoURI(uri);
		}
	}

	/**
	 * aTitle must be non-null; "none" in any letter case means the video is played without being
	 * saved.
	 */
	public VidioView(Context aContext, String aUrl, String aDate, final String aTitle, LinearLayout aMain) {
		mContext = aContext;
		mMainView = aMain;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		widget = inflater.inflate(R.layout.ultra_video, null);
		
		String state = Environment.getExternalStorageState();

		progressBar = (ProgressBar) widget.findViewById(R.id.progressBar);
		vvcCtrlBar = (LinearLayout) widget.findViewById(R.id.vvc_ctrl_bar);
		vvcCtrlBtnDone = (Button) widget.findViewById(R.id.vvc_ctrl_btn_done);
		vidio = (VideoView) widget.findViewById(R.id.video_player);
		
		Display display  = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The width is the height times 1.33, truncated by the cast: a display 480 pixels high
		// gives a player 638 pixels wide.
		float aspect_ratio = 1.33f;
		float ratio_width = display.getHeight() * aspect_ratio;
		vidio.setLayoutParams(new LinearLayout.LayoutParams((int) ratio_width, display.getHeight()));
		
				
		vidio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);			
			}
		});
		
		vidio.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining or losing focus shows the bar when it is hidden; a visible bar is left
				// as it is.
				if(vvcCtrlBar.getVisibility() == View.GONE || vvcCtrlBar.getVisibility() == View.INVISIBLE){
					vvcCtrlBar.setVisibility(View.VISIBLE);
				}else if(vvcCtrlBar.getVisibility() == View.GONE){
					vvcCtrlBar.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Without mounted storage only a toast is shown; setup and playback still go on.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.err_no_sdcard), Toast.LENGTH_LONG).show();
		}
		
			
		MediaController mc = new MediaController(mContext);
		vvcCtrlBtnDone.setOnClickListener(this);
		vidio.setOnTouchListener(this);
		vidio.setMediaController(mc);
	
		if (!aTitle.equalsIgnoreCase("none")) {
			filename = this.makeMovieFileName(aDate, aTitle);
			this.setMovieFile(filename, aUrl);
		}else{
			this.setMovieFile("", aUrl);
		}

		if (mMainView != null) {
			mMainView.removeAllViews();
			mMainView.addView(widget);
		}
	}

	/**
	 * mContext must be an Activity, or the cast throws.
	 */
	public void onBackPressed() {			
		((Activity) mContext).finish();
	}

	/**
	 * Each title token is followed by "_", then the date tokens, split on spaces, are joined with
	 * no separator, then ".mp4" is added. The title delimiters are backslash, '(', ',' and ')'.
	 * Example: title "A(B)" with date "x y" gives "A_B_xy.mp4".
	 */
	private String makeMovieFileName(String aDate, String aTitle) {
		StringTokenizer dateToken = new StringTokenizer(aDate, " ", false);
		StringTokenizer palceToken = new StringTokenizer(aTitle, "\\(,\\)", false);

		StringBuilder bulider = new StringBuilder();

		while (palceToken.hasMoreTokens())
			bulider.append(palceToken.nextToken() + "_");

		while (dateToken.hasMoreTokens())
			bulider.append(dateToken.nextToken());

		bulider.append(".mp4");
		
		return bulider.toString();
	}

	/**
	 * An empty name means stream only. Otherwise the temp file sits beside the final one with .mp4
	 * replaced by .temp. Any exception, such as createNewFile failing, is logged and skips the
	 * remaining steps, including starting downThread.
	 */
	private void setMovieFile(String aFileName, String aUrl) {
		File vidioDir = FileManager.getVideosDir(mContext);
		try {
			if(aFileName.equalsIgnoreCase("")){
				playVideo(aUrl);
			}else{
				file = new File(vidioDir, aFileName);	
				tempFile = new File(vidioDir, aFileName.replace(".mp4", ".temp"));
			
				if (!file.exists()) {
					// The connection is made only for the download; a saved copy plays without it.
					setConnection(aUrl);
	
					if(!tempFile.exists())
						tempFile.delete();
					
					// Playback starts before the copy begins, so it does not wait for the
					// download.
					playVideo(aUrl);
					tempFile.createNewFile();
					downThread.start();
				} else {
					playVideo(file.toString());
				}
			}
		} catch (Exception e) {
			Log.i("video", "Exception = " + e.toString());
		}
	}

	private void playVideo(String path) {
		vidio.setVideoURI(Uri.parse(path));	
		vidio.start();
	}

	private void setConnection(String aUrl) {
		try {
			URL url = new URL(aUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {				
				conn.setDoInput(true);
				// The download thread connects, off the UI thread. A connect failure within
				// 5000 ms fails it there, and it removes the temp file.
				conn.setConnectTimeout(5000);
			}
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Started once by setMovieFile; copies the response to tempFile in 4096-byte chunks. A stop
	 * deletes the partial file. A normal end renames it to file and deletes it if the rename
	 * fails. Any exception also deletes the temp file.
	 */
	Thread downThread = new Thread(new Runnable() {
		@Override
		public void run() {
			byte[] data = new byte[4096];
			int count = 0;
			InputStream is = null;
			BufferedOutputStream bos = null;
			try {
				conn.connect();
				is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				FileOutputStream fos = new FileOutputStream(tempFile);
				bos = new BufferedOutputStream(fos);

				while ((count = bis.read(data)) != -1) {
					// The flag is checked after each read, so a stop takes effect once the current
					// read returns, and that chunk is not written.
					if(!isRunning){
						break;						
					}
					bos.write(data, 0, count);
				}

				bos.flush();
				bos.close();
				
				if (!isRunning) {
					tempFile.delete();
					return;
				} else {
					boolean isRename = tempFile.renameTo(file);
					if (!isRename) {
						tempFile.delete();
					}
				}
			} catch (Exception e){
				if(tempFile.isFile()){
					tempFile.delete();
				}
			} finally {
				// The streams and the connection are closed on every path, including a stop or an
				// exception.
				try {
					if (bos != null) bos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	});

	/**
	 * Only signals downThread; playback itself is not stopped here.
	 */
	public void onStop() {
		isRunning = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false on every path, so the touch is not consumed and the VideoView still gets
		// its own touch handling.
		if(vvcCtrlBar.getVisibility() == View.GONE || vvcCtrlBar.getVisibility() == View.INVISIBLE){
			vvcCtrlBar.setVisibility(View.VISIBLE);
			return false;
		}else if(vvcCtrlBar.getVisibility() == View.GONE){
			vvcCtrlBar.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == vvcCtrlBtnDone){
			onBackPressed();
		}
	}
}
