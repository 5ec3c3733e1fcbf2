/*
 * setMovieUrl must come before the surface's first size change, because the player thread captures
 * the url then; a later setMovieUrl does not reach a running player. The player runs on its own
 * thread named SDLThread. mEGLDisplay and mEGLSurface stay null until initEGL succeeds, and
 * flipEGL does nothing until then.
 */
package com.zentaria.hellobaby.media.streaming;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The surface the native player draws on. When the surface gets its size, the size goes to the
 * native side and the player thread starts with the movie url; the native side then asks for an
 * EGL context (initEGL) and swaps buffers after each frame (flipEGL).
 */
public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "SDLSurface";

	private String mMovieUrl;
	private Thread mPlayerThread;

	private EGLDisplay mEGLDisplay;
	private EGLSurface mEGLSurface;

	public SDLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view for its own surface callbacks; without it surfaceChanged never runs
		// and the player never starts.
		getHolder().addCallback(this);
		// Focusable so the view can receive key events.
		setFocusable(true);
	}

	public void setMovieUrl(String url) {
		mMovieUrl = url;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The size goes to the native side on every change and before nativeInit, so the player
		// has a size when it starts.
		UltraMovieViewStreaming.onNativeResize(width, height, format);
		// The player thread starts once; later size changes are only passed on.
		if (mPlayerThread == null) {
			// Copied into a final local so the thread keeps the url it started with even if
			// setMovieUrl is called later.
			final String url = mMovieUrl;
			mPlayerThread = new Thread(new Runnable() {
				public void run() {
					UltraMovieViewStreaming.nativeInit(url);
				}
			}, "SDLThread");
			mPlayerThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Creates the EGL context and window surface of the given GL version and makes them current.
	 */
	public boolean initEGL(int majorVersion, int minorVersion) {
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The version numbers EGL reports are not kept.
			egl.eglInitialize(display, new int[2]);
			// Asks for a config with at least a 16-bit depth buffer; EGL_NONE ends the attribute
			// list.
			int[] attribs = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only the first matching config is taken; count[0] is 0 when nothing matched even
			// though the call itself succeeded.
			if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
				Log.e(TAG, "No EGL config for GL " + majorVersion + "." + minorVersion);
				return false;
			}
			EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], getHolder(), null);
			if (!egl.eglMakeCurrent(display, surface, surface, context)) {
				Log.e(TAG, "Could not make the EGL context current");
				return false;
			}
			// Stored only after eglMakeCurrent succeeds, so flipEGL never swaps a surface that was
			// not made current.
			mEGLDisplay = display;
			mEGLSurface = surface;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "EGL " + e);
			return false;
		}
	}

	/**
	 * Shows the frame the native side has drawn.
	 */
	public void flipEGL() {
		// Skips the swap until initEGL has succeeded.
		if (mEGLSurface != null) {
			((EGL10) EGLContext.getEGL()).eglSwapBuffers(mEGLDisplay, mEGLSurface);
		}
	}
}
