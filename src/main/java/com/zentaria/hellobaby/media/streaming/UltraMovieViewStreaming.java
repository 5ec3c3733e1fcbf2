/*
 * Runs a full-screen movie screen whose playback is done by native player libraries, while the
 * Java side draws the control panel, saves a copy of the movie and feeds audio. When the screen
 * resumes, a worker thread reads the server's Content-Length. Then, on the UI thread, the movie
 * plays either from a complete local copy in external storage or straight from the URL while a
 * background thread saves it. Native code calls back through static methods that go through
 * mSingleton and mSurface, so onCreate must run before any callback. Those callbacks post commands
 * to commandHandler so that every view change happens on the UI thread.
 */
package com.zentaria.hellobaby.media.streaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonia.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimerTask;

/**
 * The activity handles clicks for the play, previous and next buttons itself through onClick.
 */
public class UltraMovieViewStreaming extends Activity implements View.OnClickListener {
    private static final String TAG = "UltraMovieView";

    /**
     * Required Audio variables for SDL
     */
    private static AudioTrack mAudioTrack;
    /**
     * Created by audioStartThread, then joined and cleared by audioQuit.
     */
    private static Thread mAudioThread;
    /**
     * Sample buffer that audioInit returns to native code: a short[] for 16-bit audio, otherwise a
     * byte[].
     */
    private static Object buf;

    /**
     * Set in onCreate; every static callback from native code reaches the activity through it.
     */
    private static UltraMovieViewStreaming mSingleton;
    /**
     * Command codes carried in Message.arg1 by sendCommand and dispatched by commandHandler.
     */
    static int COMMAND_CHANGE_TITLE = 1;
    static int COMMAND_SET_DURATION = 2;
    static int COMMAND_SET_PROGRESS = 3;
    static int COMMAND_SEEKING_END  = 4;
    static int COMMAND_MOVIE_END    = 5;
    /**
     * Static so that the static callbacks createGLContext and flipBuffers can reach the surface.
     */
    private static SDLSurface mSurface;

    private View mBottomPanel;
    /**
     * True while the bottom panel is meant to be on screen; taps toggle it and mTimerTask clears
     * it.
     */
    private boolean mControlPanelShowing;
    private TextView mCurrentPlayTimeTextView;
    private TextView mTotalPlayTimeTextView;
    private SeekBar mMovieProgressBar;
    private ImageView mPlayButton;
    private ImageView mPrevButton;
    private ImageView mNextButton;

    private GestureDetector mGestureDetector;

    private boolean mMaximized;
    private boolean mMoviePlaying;
    private int mMovieDuration;
    private SimpleDateFormat mMovieTimeFormat;
    private int mMovieCurrentTime;
    private AudioManager mAudioManager;
    /**
     * Size in bytes from the server's Content-Length; 0 means not yet read or not available.
     * onResume uses it to decide whether to fetch the size, and downloadMovieFile compares it with
     * a local file's length.
     */
    private int videoSize = 0;
    private String videoUrl;
    private HttpURLConnection conn;
    /**
     * Volatile because the download thread reads it on every loop pass while onPause and onStop
     * clear it from the UI thread.
     */
    private volatile boolean isRunning = true;
    private Thread downThread;
    private ProgressDialog waitDialog;
    /**
     * Duration and position in seconds as reported by native code; when the two are equal, onClick
     * treats the movie as finished.
     */
    private double mDuration = 0;
    private double mCurrentPos = 0;
    /**
     * Static so that the static setMovieProgress can read it; while true, progress reports from
     * native code are dropped.
     */
    private static boolean mSeeking;
    /**
     * Makes nativePlay run only once per instance; later passes through play only invalidate the
     * surface.
     */
    private boolean mStarted = false;
    private File file;
    private ImageButton mPlayBtn;
    private String filename;
    /**
     * Posted to commandHandler as a plain Runnable, not scheduled on a Timer, so it runs on the UI
     * thread and slides the panel out.
     */
    protected TimerTask mTimerTask;

    /**
     * Downloads go to this folder under external storage, with names built by makeMovieFileName
     * and ending in EXTENTION.
     */
    private static final String VIDEO_DIRECTORY = "zentaria";
    private static final String EXTENTION = ".wmv";

    /**
     * Turns a confirmed single tap anywhere on the screen into a show or hide of the bottom panel.
     */
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.v(TAG, "onSingleTapConfirmed");
            // Cancels any pending auto-hide so that it cannot slide the panel out just after the
            // user has brought it back.
            commandHandler.removeCallbacks(mTimerTask);
            if(mControlPanelShowing) {
                slideOutBottomPanel();
            } else {
                slideInBottomPanel();
            }
            mControlPanelShowing = !mControlPanelShowing;
            return true;
        }
    }

    /**
     * Both animations keep their end state through setFillAfter, so the panel stays slid away or
     * in place while its visibility does not change.
     */
    protected TranslateAnimation mAnimationSlideIn;
    protected TranslateAnimation mAnimationSlideOut;

    protected void slideOutBottomPanel() {        
        mBottomPanel.startAnimation(mAnimationSlideOut);
    }

    protected void slideInBottomPanel() {
        mBottomPanel.startAnimation(mAnimationSlideIn);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Must be set before native code starts, because every static callback dereferences
        // mSingleton.
        mSingleton = this; // 현재 activity 생성자 저장..
        mMaximized = true;

        // requestWindowFeature has to come before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ultra_movie_streaming);

        mSurface = (SDLSurface) findViewById(R.id.sdlsurface);

        mBottomPanel = findViewById(R.id.bottom_panel);
        mSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

        mGestureDetector = new GestureDetector(this, new SimpleGestureListener());

        // The panel starts visible; mTimerTask hides it three seconds after the duration arrives.
        mControlPanelShowing = true;

        /**
         * Added for volume management
         */
        mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        /**
         * Setting progress bar
         */
        mMovieProgressBar = (SeekBar) findViewById(R.id.movieProgressBar);
        mMovieProgressBar.setOnSeekBarChangeListener(progressChangeListener);

        mTotalPlayTimeTextView = (TextView) findViewById(R.id.totalPlayTimeText);
        mCurrentPlayTimeTextView = (TextView) findViewById(R.id.currentPlayTimeText);

        /**
         * Ultra Movie view sliding animation
         */
        mAnimationSlideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f
                );

        // Slide-in moves the panel from one full parent height below up to its place, and
        // slide-out does the reverse; both move only along Y.
        mAnimationSlideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );

        mAnimationSlideOut.setDuration(300);
        mAnimationSlideOut.setInterpolator(new AccelerateInterpolator());
        mAnimationSlideOut.setFillAfter(true);
        mAnimationSlideIn.setDuration(300);
        mAnimationSlideIn.setInterpolator(new AccelerateInterpolator());
        mAnimationSlideIn.setFillAfter(true);

        // Tints a button while it is pressed and clears the tint on release; returning false lets
        // the click listener still get the click.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView)v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setColorFilter(new PorterDuffColorFilter(0x99AA0000, PorterDuff.Mode.SRC_ATOP));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setColorFilter(null);
                }
                return false;
            }
        };

        mPlayButton = (ImageView) findViewById(R.id.MoviePlayBtn);
        mPlayButton.setOnTouchListener(touchListener);
        mPlayButton.setOnClickListener(this);
        mPrevButton = (ImageView) findViewById(R.id.MoviePrevBtn);
        mPrevButton.setOnTouchListener(touchListener);
        mPrevButton.setOnClickListener(this);
        mNextButton = (ImageView) findViewById(R.id.MovieNextBtn);
        mNextButton.setOnTouchListener(touchListener);
        mNextButton.setOnClickListener(this);

        // Hides the panel when run; commandHandler posts it after COMMAND_SET_DURATION, and a tap
        // removes it.
        mTimerTask = new TimerTask() {
			@Override
			public void run() {
				slideOutBottomPanel();
				mControlPanelShowing = false;
			}
        };
        // Shows the play icon until native code reports a duration.
        setPlayerState(false);

        mMovieTimeFormat = new SimpleDateFormat("HH:MM:SS");
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("url");
        String sendDate = intent.getStringExtra("date");
        String place = intent.getStringExtra("title");
        filename = makeMovieFileName(sendDate, place);
    }

    /**
     * Joins the title's tokens with "_" and then the date's tokens with "-", and adds the
     * extension. Example: title "Room (A)" and date "d1 h:m" give "Room_A_d1-h-m-.wmv", because
     * spaces, parentheses, commas and backslashes split the title, and spaces, commas, newlines
     * and colons split the date.
     */
    private String makeMovieFileName(String date, String place) {
    	StringTokenizer datetk = new StringTokenizer(date, " ,\n:", false);
    	StringTokenizer placetk = new StringTokenizer(place, " \\(,\\)", false);
        StringBuilder bulider = new StringBuilder();
        while(placetk.hasMoreTokens()) {
        	bulider.append(placetk.nextToken()+"_");
        }
        while(datetk.hasMoreTokens()) {
        	bulider.append(datetk.nextToken()+"-");
        }
        bulider.append(EXTENTION);
        String ret =  bulider.toString();
        Log.i(TAG, "filename = " + ret);
        return ret;
    }

    /**
     * Replaces conn with a new input connection that has a 5-second connect timeout; it throws
     * IOException if the URL is malformed or cannot be opened.
     */
    private void initConnection(String urlStr) throws IOException {
    	URL url = new URL(urlStr);
    	Log.d(TAG, "initConnection "+urlStr);
        conn = (HttpURLConnection)url.openConnection();
        if (conn != null) {
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);        	
        }
    }

    /**
     * Opens and closes its own connection on conn. The download thread later replaces conn through
     * initConnection. Runs off the UI thread, where onStop may clear conn, so it keeps its own
     * reference. A reply without Content-Length (chunked) gives no size, 0.
     */
    private int getFileSize(String urlStr) throws IOException {
        int ret = 0;
        initConnection(urlStr);
        HttpURLConnection connection = conn;
        if (connection != null) {
            connection.connect();
            String length = connection.getHeaderField("content-length");
            // The header value is parsed as a whole byte count and stored in ret, which becomes
            // videoSize in onResume.
            ret = length == null ? 0 : Integer.parseInt(length);
            closeConnection();
        }
        return ret;
    }

    /**
     * Synchronized so that onStop on the UI thread and the worker threads do not disconnect the
     * same conn at once; once conn is null, further calls do nothing.
     */
    private synchronized void closeConnection() {
        if (conn != null) {
            Log.d(TAG, "disconnect conn.");
            conn.disconnect();
        	conn = null;
        }
    }

    /**
     * Returns true only when a local file of exactly videoSize bytes already exists, and the
     * caller then plays that file. Otherwise it returns false and the caller streams from
     * videoUrl. When external storage is mounted and the file can be created, it also starts a
     * thread that saves the download to that file while streaming goes on.
     */
    private boolean downloadMovieFile() {
    	boolean ret = false;
    	String dstateString = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(dstateString) == false) {
            Log.d(TAG, "No External Storage. Play directly from the server.");
            closeConnection();
        } else {
        	File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), VIDEO_DIRECTORY);
        	file = new File(rootPath, filename);
        	// The folder is used if it already exists or if mkdirs can create it.
        	if((rootPath.exists() || rootPath.mkdirs()) == false) {
                Log.d(TAG, "Failed to mkdir("+rootPath+"). Play directly from the server.");
                closeConnection();
        	} else {
        		if(file.exists()) {
        			long fsize = file.length();
        			// Example: with videoSize 1000, a 1000-byte file is reused, while a 600-byte
        			// file left by a stopped download is deleted and fetched again.
        			if(fsize > 0 && fsize == videoSize) {
        				Log.d(TAG, file.toString() + " is already downloaded. use it!");
        				closeConnection();
        			    return true;
        			} else {
                 	    // download the file
        	            Log.d(TAG, "Incomplete download size = "+fsize+" delete it!");
        	            file.delete();
        			}
        		}
        		try {
        		    file.createNewFile();
        		} catch (IOException e) {
                    Log.d(TAG, "Failed to create file("+file+"). Play directly from the server.");
                    Log.d(TAG, " exceptin = "+e);
                    closeConnection();
        		    return ret;
        		}

    	        Log.d(TAG, "Download file to "+file+". Play directly from the server.");
        		// Waits for an earlier download to end before starting a new one, so two threads
        		// never write the same file; the join blocks the calling UI thread until then.
        		if(downThread != null && downThread.isAlive() == true) {
            		Log.d(TAG, "Download thread is still alive.. waiting to finish");            		
            		try {
                        downThread.join();            		
            		} catch (Exception e) {            		
                		Log.d(TAG, "Problem in waiting ");
            		}
            		downThread = null;
            		Log.d(TAG, "Download thread finished... ");
        		}        		
        		downThread = new Thread(new Runnable() {
                    public void run() {
                        int nread = 0;
                	    int size = 0;
                	    // Copies the stream in 16 KiB chunks.
                	    byte data[] = new byte [16384];

                	    InputStream mInputStream = null;
                	    FileOutputStream fos = null;
                	    try {
                            Log.i(TAG, "Download starts...");
                            initConnection(videoUrl);
                            // onStop may clear conn at any time, so this thread keeps its own
                            // reference; a cleared one means the screen has stopped.
                            HttpURLConnection connection = conn;
                            if (connection == null) return;
                            mInputStream = connection.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(mInputStream);
                            fos = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            // Stops at end of stream or once onPause or onStop clears isRunning; a
                            // file cut short this way has the wrong length and is deleted by the
                            // size check on the next call.
                            while((nread = bis.read(data)) != -1 && isRunning) {
                                size += nread;
                                bos.write(data, 0, nread);
                            }
                           	Log.i(TAG, "Download completed (or interrupted). Total="+size);
                            bos.close();
                            fos.close();
                            mInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The file and the network stream are closed on every path.
                            try {
                                if (fos != null) fos.close();
                                if (mInputStream != null) mInputStream.close();
                            } catch (IOException e) {
                            }
                            // Releases whatever connection conn holds, whether the copy ended,
                            // stopped or failed.
                            closeConnection();
                        }            			
                    }            			
        		});
                downThread.start();
        	}
        }
    	return ret;
    }

	@Override
    protected void onPause() {           
        super.onPause();
        Log.d(TAG, "onPause()");
        // waitDialog is created by the first onResume, which always runs before this pause.
        waitDialog.dismiss();
        nativePause();
        setPlayerState(false);
        isRunning = false;
        Log.d(TAG, "Destroy activity for now.");
        finish();
    }

	@Override
	protected void onStop() {
		super.onStop();
        Log.d(TAG, "onStop()");
        // Ends an open size request or download connection; worker threads that read conn
        // afterwards see null.
        closeConnection();
        isRunning = false;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        isRunning = true;
        // Runs on the UI thread once the size is known, unless the screen was left meanwhile.
        final Runnable play = new Runnable() {
            public void run() {
                // The size thread can finish after the dialog is cancelled or the screen is left,
                // so play does nothing once the activity is finishing.
                if (isFinishing()) return;
                if (videoSize > 0) {
                    // downloadMovieFile must run here, after videoSize is known, because it
                    // compares the local file's length with that size.
                    if (downloadMovieFile() == true) {
                        mSurface.setMovieUrl(file.toString());
                    } else {
                        mSurface.setMovieUrl(videoUrl);
                    }
                    if(mStarted == false) {
                        nativePlay();
                        mStarted = true;
                    } else {
                        mSurface.invalidate();
                    }
                } else {
                    Toast.makeText(UltraMovieViewStreaming.this, "네트워크 오류입니다. 잠시후 재시도해주세요.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        // videoSize stays 0 until the server size has been read, so only the first resume that
        // succeeds fetches it. A failed fetch leaves it at 0, which shows the error toast above.
        if (videoSize == 0) {
            waitDialog = ProgressDialog.show(this, "", getString(R.string.invite_wait), true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}            	
            });
            // The size is read on a worker thread, so the network call does not block the UI thread.
            new Thread() {
                public void run() {
                    try {
                        videoSize =  getFileSize(videoUrl);
                        Log.d(TAG, "videoSize = "+videoSize);
                    } catch (IOException e) {
                        // On failure videoSize stays 0, so play then shows the error toast and
                        // finishes.
                        waitDialog.dismiss();
                        Log.i(TAG, "failed to get videoSize");
                    }
                    // Posted whether or not the size was read, so the UI thread always reaches
                    // either playback or the error path.
                    runOnUiThread(play);
                }
            }.start();
        } else {
            play.run();
        }
    }

    /**
     * Records whether the movie is playing and swaps the button icon; it sends nothing to the
     * native player.
     */
    public void setPlayerState(boolean state) {
        mMoviePlaying = state;
        if(state) {
            mPlayButton.setImageResource(R.drawable.ultra_movie_pause);            	
        } else {
            mPlayButton.setImageResource(R.drawable.ultra_movie_play);            	
        }
    }

	@Override
	public void onClick(View v) {
		if(v == mPlayButton) {
		    // After COMMAND_MOVIE_END sets mCurrentPos to mDuration, pressing play first rewinds
		    // to 0 and then toggles.
		    if(mCurrentPos == mDuration) { // 재생 완료후 다시 시작하면여기로.
		    	Log.v(TAG, "seek to 0");
		        nativeSeekToPos(0);
		    }
		    nativeTogglePlay();
		    setPlayerState(!mMoviePlaying);
		} else if(v == mPrevButton) {
			// Set before the 5-second jump so that progress reports are ignored until seekingEnd
			// clears the flag.
			mSeeking = true;
			nativeSeek(-5);
		} else if(v == mNextButton) {
			mSeeking = true;
			nativeSeek(5);
		}
	}

    /**
     * Passes the display's full pixel width and height to the native player, with format 0.
     */
    public void onResize(View view) {
    	Log.v(TAG, "onResize");
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics(); 
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;
        onNativeResize(width, height, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.v(TAG, "onTouchEvent");
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Posts a command to the UI thread handler.
     */
    void sendCommand(int command, Object data) {
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        commandHandler.sendMessage(msg);
    }

    /**
     * This method is called by SDL using JNI.
     */
    public static boolean createGLContext(int majorVersion, int minorVersion) {
        // Both EGL calls go through the static mSurface, so onCreate must have run first.
        return mSurface.initEGL(majorVersion, minorVersion);
    }

    /**
     * This method is called by SDL using JNI.
     */
    public static void flipBuffers() {
        mSurface.flipEGL();
    }

    /**
     * This method is called by SDL using JNI.
     * Set title string to Activity
     */
    public static void setActivityTitle(String title) {
        // Called from SDLMain() thread and can't directly affect the view
    	mSingleton.sendCommand(COMMAND_CHANGE_TITLE, title);
    }

    /**
     * Native code reports the length in seconds; boxing it lets it travel in Message.obj.
     */
    public static void setMovieDuration(double duration) {
    	mSingleton.sendCommand(COMMAND_SET_DURATION, new Double(duration));
    }

    public static void setMovieProgress(double progress) {
    	// Dropped while the user drags the bar or a skip is in progress, so the thumb does not
    	// jump back before the seek lands.
    	if(mSeeking == false) {
            mSingleton.sendCommand(COMMAND_SET_PROGRESS, new Double(progress));
    	}
    }

    public static void seekingEnd() {
    	mSingleton.sendCommand(COMMAND_SEEKING_END, null);
    }

    public static void movieEnd() {
    	mSingleton.sendCommand(COMMAND_MOVIE_END, null);
    }
    
    public static Context getContext() {
        return mSingleton;
    }

    /**
     * Every command first dismisses the wait dialog, so the first native callback of any kind ends
     * the waiting state.
     */
    Handler commandHandler = new Handler() {
        public void handleMessage(Message msg) {
        	waitDialog.dismiss();
            if(msg.arg1 == COMMAND_CHANGE_TITLE) {
        	    setTitle((String)msg.obj);
            } else if(msg.arg1 ==  COMMAND_SET_DURATION) {
            	setPlayerState(true);
            	String buf;
                mDuration = (Double)msg.obj;
                Log.d(TAG, "COMMAND_SET_DURATION " + mDuration);
            	// Example: 3725 seconds formats as 01:02:05 (3725/3600 = 1, 125/60 = 2, 3725%60 =
            	// 5); the bar's max is set in whole seconds to match setProgress.
            	buf =  String.format("%02d:%02d:%02d", (int)mDuration/3600, (int)mDuration%3600/60, (int)mDuration%60);
            	mTotalPlayTimeTextView.setText(buf);
                mMovieProgressBar.setMax((int)mDuration);
            	mBottomPanel.setVisibility(View.VISIBLE);
                // Hides the panel three seconds after playback starts, unless a tap removes the
                // task first.
                postDelayed(mTimerTask, 3*1000);
            	} else if(msg.arg1 ==  COMMAND_SET_PROGRESS) {
                mCurrentPos = (Double)msg.obj;
                Log.d(TAG, "COMMAND_SET_PROGRESS " + mCurrentPos);
                String buf = String.format("%02d:%02d:%02d", (int)mCurrentPos/3600, (int)mCurrentPos%3600/60, (int)mCurrentPos%60);
                mCurrentPlayTimeTextView.setText(buf);
                mMovieProgressBar.setProgress((int)mCurrentPos);
            } else if(msg.arg1 ==  COMMAND_SEEKING_END) {
            	Log.d(TAG, "COMMAND_SEEKING_END");
            	// Re-enables the bar and lets progress reports through again.
            	mMovieProgressBar.setEnabled(true);
            	mSeeking = false;				
            } else if(msg.arg1 ==  COMMAND_MOVIE_END) {
            	Log.d(TAG, "COMMAND_MOVIE_END");
            	// Setting the position to the duration is what onClick checks before it rewinds.
            	mCurrentPos = mDuration;
                setPlayerState(false);
            }
        }
    };
    /**
     * Un-Initialize application
     */
    public static native void nativeQuit();

    public static native void nativePause();

    public static native void onNativeResize(int x, int y, int format);

    public static native void nativeTogglePlay();

    public static native void nativeInit(String filepath);

    /**
     * Play movie
     */
    public static native void nativePlay();

    /**
     * Relative jump in seconds; onClick passes -5 and 5.
     */
    public static native void nativeSeek(int sec);

    /**
     * Absolute position in whole seconds, as used by the seek bar and by the rewind in onClick.
     */
    public static native void nativeSeekToPos(int pos);

    /**
     * Toggle fullscreen mode
     */
    public static native void onNativeToggleSize(int MovieViewWidth,
            int MovieViewHeight, int formatWidth);

    public static native void onNativeKeyDown(int keycode);

    public static native void onNativeKeyUp(int keycode);

    public static native void onNativeTouch(int touchDevId, int pointerFingerId,
            int action, float x, float y, float p);

    public static native void onNativeAccel(float x, float y, float z);

    public static native void nativeRunAudioThread();

    /**
     * This method is called by SDL using JNI.
     * 
     * @return an Audio Buffer array
     */
    public static Object audioInit(int sampleRate, boolean is16Bit,
            boolean isStereo, int desiredFrames) {
        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
                : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT
                : AudioFormat.ENCODING_PCM_8BIT;
        // Bytes per frame are channels times bytes per sample, so 16-bit stereo gives 4 and 8-bit
        // mono gives 1.
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        Log.v(TAG, "SDL audio: wanted "
                + (isStereo ? "stereo" : "mono")
                + " "
                + (is16Bit ? "16-bit" : "8-bit")
                + " "
                + ((float) sampleRate / 1000f)
                + "kHz, "
                + desiredFrames
                + " frames buffer");

        // Use the larger of the requested size and the minimum buffer size
        desiredFrames = Math.max(
                desiredFrames,
                (AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                        audioFormat) + frameSize - 1)
                        / frameSize);

        // The buffer size in bytes is frames times frameSize. The step above rounds the minimum up
        // to whole frames: a minimum of 7001 bytes at frameSize 4 gives (7001+3)/4 = 1751 frames,
        // so a request for 1024 frames becomes 1751.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, audioFormat, desiredFrames * frameSize,
                AudioTrack.MODE_STREAM);

        // Start audio thread
        audioStartThread();

        Log.v(TAG, "SDL audio: got "
                + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono")
                + " "
                + ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit"
                        : "8-bit") + " "
                + ((float) mAudioTrack.getSampleRate() / 1000f) + "kHz, "
                + desiredFrames + " frames buffer");

        // Sized to desiredFrames interleaved frames. The audio thread is already running before
        // this buffer is returned.
        if (is16Bit) {
            buf = new short[desiredFrames * (isStereo ? 2 : 1)];
        } else {
            buf = new byte[desiredFrames * (isStereo ? 2 : 1)];
        }
        return buf;
    }

    public static void audioStartThread() {

        mAudioThread = new Thread(new Runnable() {
            public void run() {
                mAudioTrack.play();
                // The track must be playing before nativeRunAudioThread starts, because it runs on
                // this thread right after play.
                nativeRunAudioThread();
            }
        });

        // Set to the highest priority so that audio gets scheduled ahead of other threads.
        mAudioThread.setPriority(Thread.MAX_PRIORITY);
        mAudioThread.start();

    }

    /**
     * Loops until the whole buffer is written: a positive result moves the offset on, 0 means
     * there is no room yet so it sleeps 1 ms and tries again, and a negative error code drops the
     * rest of the buffer.
     */
    public static void audioWriteShortBuffer(short[] buffer) {
        for (int i = 0; i < buffer.length;) {
            int result = mAudioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // ignored, retry the write
                }
            } else {
                Log.w(TAG, "SDL audio: error return from write(short)");
                return;
            }
        }
    }

    /**
     * Same loop as audioWriteShortBuffer, for 8-bit samples.
     */
    public static void audioWriteByteBuffer(byte[] buffer) {
        for (int i = 0; i < buffer.length;) {
            int result = mAudioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // ignored, retry the write
                }
            } else {
                Log.w(TAG, "SDL audio: error return from write(short)");
                return;
            }
        }
    }

    /**
     * This method is called by SDL using JNI.
     */
    public static void audioQuit() {
        Log.v(TAG, "audioQuit");
        // Joins the audio thread before the track is stopped; this blocks until
        // nativeRunAudioThread returns.
        if (mAudioThread != null && mAudioThread.isAlive()) {
            Log.v(TAG, "audio thread is alive");
            try {
                mAudioThread.join();
            } catch (Exception e) {
                Log.v(TAG, "Problem stopping audio thread: " + e);
            }
            mAudioThread = null;
            Log.v(TAG, "Finished waiting for audio thread");
        }

        if (mAudioTrack != null) {
            Log.v(TAG, "before Audio Track stopping");
            mAudioTrack.stop();
            mAudioTrack = null;
            Log.v(TAG, "Audio Track Stopped");
        }
    }

    // Load the native player libraries
    static {
        // Loaded when the class is first initialised, before any native method here can be called;
        // SDL is loaded before sbplayer-jni.
        System.loadLibrary("SDL");
        System.loadLibrary("sbplayer-jni");
    }

    /** Change Volume*/
    /**
     * Get current volume and change when its changed from touch
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Sets the music stream volume straight to the bar's value, with flags 0 so that no system
        // volume UI appears.
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Remembers only positions the user drags to; on release the native player seeks to that
     * whole-second position, and mSeeking stays true until seekingEnd clears it.
     */
    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
    	int mProgress;
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        	if(fromUser) {
        		mProgress = progress;
        	}
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        	mSeeking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        	if(mSeeking) {
            	// Updating mCurrentPos at once keeps onClick's end-of-movie check in line with the
            	// new position.
            	mCurrentPos = mProgress;
            	nativeSeekToPos(mProgress);
        	}
        }
    };
}
