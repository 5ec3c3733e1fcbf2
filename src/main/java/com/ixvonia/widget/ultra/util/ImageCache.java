/*
 * Loads images by URL through one shared instance, keeping each download as a file in the app
 * cache directory and a weak in-memory reference to its drawable. loadAsync groups requests by
 * key, shows a black placeholder tied to a background task and starts it. The task runs
 * getBitmapDrawable, sets the view's image if the placeholder is still there, and calls loaded to
 * release the waiting callbacks. loadSync keeps its request, stream and file in fields and is
 * synchronized, so loads run one at a time.
 */
package com.ixvonia.widget.ultra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageCache {
   
	private AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	private HttpGet httpRequest = null;
    private HttpResponse response = null;
    private BufferedHttpEntity bufHttpEntity = null;
    private InputStream is = null;
    private int statusCode;
    private FileOutputStream fo;
    
    /**
     * Milliseconds, compared with the cache file's last-modified time.
     */
    private static final long CACHE_TIMEOUT = 30 * 1000; // 30 Seconds     
    private List<ImageCallback> callbacks;
    private int size;
    private BitmapDrawable bd;
    private WeakReference<BitmapDrawable> ref;
    private BitmapDrawableDownloaderTask task;
    private byte[] buffer = new byte[256];
    
    private DownloadedDrawable downloadedDrawable;
    public String url;
    private File f;
    
    private static ImageCache _instance;
   
	private final Object _lock = new Object();
   
	/**
	 * Full URL to a WeakReference of its drawable, so decoded images can be collected once nothing
	 * else holds them.
	 */
	private HashMap<String, Object> _cache = new HashMap<String, Object>();
	/**
	 * getHash key to the ImageCallback list of a load in flight; a present key means a task is
	 * already running.
	 */
	private HashMap<String, Object> _callbacks = new HashMap<String, Object>();

	public static synchronized ImageCache getInstance() {
		if (_instance == null){
			_instance = new ImageCache();
		}
		return _instance;
    }

    private ImageCache() {}
	/**
	 * Returns the last '/'-separated segment as file name and pending key: "/a/b/pic.jpg" splits
	 * into "", "a", "b", "pic.jpg" and gives "pic.jpg"; split drops trailing empty parts, so
	 * "a/b/" gives "b".
	 */
	private String getHash(String url) {
		
		boolean wantImgFile = true;

		if(wantImgFile){
		
			String[] lTmpUrl = url.split("/");
			int lLength = lTmpUrl.length;
			url = lTmpUrl[lLength-1];
			
		}else{
			MessageDigest digest;
			try {
				
				digest = java.security.MessageDigest.getInstance("MD5");
				digest.update(url.getBytes());
				url = new BigInteger(digest.digest()).toString(16);
			
			} catch (NoSuchAlgorithmException e) { }
		
		}	
		return url;
	}
    /**
     * Returns the live drawable for the exact URL or null, removing an entry whose referent was
     * collected.
     */
    private BitmapDrawable bmdFromCache(String url){
    	
    	Log.w("check", "cache size : " + _cache.size());
    
		BitmapDrawable bmd = null;
		synchronized (_lock) {
			if (_cache.containsKey(url)) {
				ref = (WeakReference<BitmapDrawable>) _cache.get(url);
				if (ref != null) {
					bmd = ref.get();
					if (bmd == null) {
						_cache.remove(url);
					}
				}
			}
		}
		return bmd;
    }
    private synchronized BitmapDrawable loadSync(String url, Context ctx){
    	
    	try {
	    	try {
		    	
	    		String hash = getHash(url);
		    	boolean timeout = false;
		    	
		    	bd = bmdFromCache(url);
		    	f = new File(ctx.getCacheDir(), hash);
				
				// A missing file has lastModified 0, so it also counts as timed out; a file
				// written at T stays fresh until T+30000 ms, and a memory hit is reused only while
				// its file is fresh.
				if(f.lastModified() + CACHE_TIMEOUT < new Date().getTime()){
					timeout = true;
				}
											
				if(bd == null || timeout){ 
					
					if(timeout){
						f.delete();
					}
				
					if(!f.exists()){
					
						httpRequest = new HttpGet(url);
						response = client.execute(httpRequest);
					    statusCode = response.getStatusLine().getStatusCode(); 
					    
					    // A non-200 status returns null, leaving file and memory cache unchanged.
					    if (statusCode != HttpStatus.SC_OK) { 
					        Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
					        return null;
					    }
					    
					    bufHttpEntity = new BufferedHttpEntity(response.getEntity());
				        is = bufHttpEntity.getContent();    
						
		    			// If the file appeared meanwhile nothing is written, and that file is
		    			// decoded below.
		    			if(f.createNewFile()){
		    		           
			    			fo = new FileOutputStream(f);
			    		    while ((size = is.read(buffer)) > 0) {
			    	            fo.write(buffer, 0, size); 
			    	        }
			    	        fo.flush();
			    	        fo.close();
			    	        
			    		}
						
					}
				
					bd = new BitmapDrawable(BitmapFactory.decodeFile(f.getAbsolutePath())); 
					
					synchronized(_lock){ _cache.put(url, new WeakReference<BitmapDrawable>(bd)); }
					
				}
			} catch (Exception ex) {
				// No request was made yet when the first load fails before it.
				if (httpRequest != null) httpRequest.abort();
				// The method still returns whatever bd holds here, such as an earlier memory hit
				// or null.
				Log.e(getClass().getName(), ex.getMessage(), ex);
			}
	    	
    	} finally { 
    		if (is != null){ 
    			try{ is.close(); }
    	        catch (IOException e){ e.printStackTrace(); } 
    	    }
    	}    

		return bd;
    }
    
    public void addBitmapToCache(String url, BitmapDrawable bmd) {
		if (bmd != null) {
			synchronized (_cache) {
				_cache.put(url, new WeakReference<BitmapDrawable>(bmd));
			}
		}
	}
    public BitmapDrawable getBitmapDdrawableFromCache(String url) {
    	Log.w("check", "url : " + url);
    	return bmdFromCache(url);
	}
    public Bitmap getBitmapFromCache(String url) {
    	BitmapDrawable drawable = getBitmapDdrawableFromCache(url);
    	
    	return drawable == null ? null : drawable.getBitmap();
	}
    
    /**
     * Only the first request for a key starts a task; later ones, including other URLs with the
     * same last segment, just add their callback, and their ImageView gets no placeholder.
     */
    public void loadAsync(final String url, final ImageCallback callback, ImageView imageView) {
    	
    	String key = getHash(url);
		synchronized (_lock) {
			callbacks = (List<ImageCallback>) _callbacks.get(key);
			if (callbacks != null) {
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}
			callbacks = new ArrayList<ImageCallback>();
			if (callback != null) {
				callbacks.add(callback);
			}
			_callbacks.put(key, callbacks);
		}
				
		// The placeholder goes on before execute so the task's post-execute check finds itself on
		// the view; 156 is a minimum height in pixels.
		task = new BitmapDrawableDownloaderTask(imageView, this);
		downloadedDrawable = new DownloadedDrawable(task);
        
		imageView.setImageDrawable(downloadedDrawable);
        imageView.setMinimumHeight(156);
        task.execute(url);
    }
	public BitmapDrawable getBitmapDrawable(String url,Context ctx) {
		return loadSync(url,ctx);
	}  
	/**
	 * Called on the UI thread when loadAsync's task ends: the key's pending entry is removed, so a
	 * later request loads again, and its callbacks get the image when there is one.
	 */
	void loaded(String url, BitmapDrawable bmd) {
		List<ImageCallback> waiting;
		synchronized (_lock) {
			waiting = (List<ImageCallback>) _callbacks.remove(getHash(url));
		}
		if (waiting != null && bmd != null) {
			for (ImageCallback callback : waiting) {
				callback.onImageLoaded(bmd, url);
			}
		}
	}
    // Custom DownloadedDrawable that will be attached to imageView while the download is in progress.
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDrawableDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDrawableDownloaderTask bitmapDownloaderTask) {
        	super(Color.BLACK);
            bitmapDownloaderTaskReference =
        		new WeakReference<BitmapDrawableDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDrawableDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();            
        }
    }
    
    /**
     * Returns the task only while the view still shows its placeholder; once an image replaces it,
     * or for a null view, returns null.
     */
    public static BitmapDrawableDownloaderTask getBitmapDrawableDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();                
            }
        }
        return null;
    }
    
    /**
     * Called on the UI thread from loaded with the drawable and the URL given to the task.
     */
    public interface ImageCallback {
		public void onImageLoaded(BitmapDrawable imageDrawable, String imageUrl);
	}
}
