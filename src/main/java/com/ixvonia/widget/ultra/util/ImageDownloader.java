package com.ixvonia.widget.ultra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ixvonia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads images into a file cache and binds them to ImageViews.
 * A fixed pool of instances is handed out round-robin by getInstance().
 */
public class ImageDownloader {
	public enum Mode { NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT }
	public Mode mode = Mode.CORRECT;
	private static final String LOG_TAG = "ImageDownloader";
	
	/**
	 * With a capacity of 1, each hard cache keeps only the most recently used entry. Putting a
	 * second key moves the older entry into the matching soft cache.
	 */
	private static final int HARD_CACHE_CAPACITY = 1;
	private static final int DELAY_BEFORE_PURGE = -1702967296;
	private static final long ONE_DAY = 1000*60*60*24; // asume 24 hr
	private static final long ONE_WEEK = 1000*60*60*24*7;
	/**
	 * ONE_WEEK is 604,800,000 ms and still fits in an int. ONE_MONTH is computed in long because
	 * ONE_WEEK is long: 4 weeks is 2,419,200,000 ms (28 days), which would overflow an int.
	 */
	private static final long ONE_MONTH = ONE_WEEK*4;
	/**
	 * Pool size. getInstance() cycles through these slots.
	 */
	private static ImageDownloader[] instanceList = new ImageDownloader[13];
	static int instanceCount;
	private static ImageDownloader instance;
    // Hard cache with a fixed maximum capacity
    private final HashMap<String, File> sHardFileCache = new LinkedHashMap<String, File>(0, 0.75f, true) {
    	private static final long serialVersionUID = -1492948367709209794L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, File> eldest) {
            // The access-order flag (true) makes the eldest entry the least recently used one, not
            // the first inserted.
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
            	sSoftFileCache.put(eldest.getKey(), new SoftReference<File>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

	// Hard cache with a fixed maximum capacity
    private static final HashMap<String, BitmapDrawable> sHardBitmapDrawableCache = new LinkedHashMap<String, BitmapDrawable>(0, 0.75f, true) {
    	private static final long serialVersionUID = 142495182048991343L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, BitmapDrawable> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
            	System.out.println("del!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!del!!!!!!!!!!!!!!!!!!!!!!!!!del!!!!!!!!!!!!!!!!!!!");
                // Entries push-out of hard reference cache are transferred to soft reference cache
            	sSoftBitmapDrawableCache.put(eldest.getKey(), new SoftReference<BitmapDrawable>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    // Soft cache for bitmaps kicked out of hard cache
    private static final ConcurrentHashMap<String, SoftReference<BitmapDrawable>> sSoftBitmapDrawableCache =
        new ConcurrentHashMap<String, SoftReference<BitmapDrawable>>(HARD_CACHE_CAPACITY / 2);
    
    // Soft cache for files kicked out of hard cache
    private static final ConcurrentHashMap<String, SoftReference<File>> sSoftFileCache =
        new ConcurrentHashMap<String, SoftReference<File>>(HARD_CACHE_CAPACITY / 2);
    
    private static final ConcurrentHashMap<String, Context> sContextMap =
        new ConcurrentHashMap<String, Context>();
    
    
    static{
    	for(int i = 0;i<instanceList.length;i++){
    		// The pool is filled at class load. Each instance's Handler is bound to the Looper of
    		// the thread that first touches this class, so that thread must have a Looper.
    		instanceList[i] = new ImageDownloader();
    	}
    	instanceCount = 0;
    	instance = null;
    }
    public static ImageDownloader getInstance()
    {
    	// The modulo keeps the index inside the 13-slot array. The counter is reset once it passes
    	// the array length.
    	instance =  instanceList[instanceCount%instanceList.length];
    	instanceCount++;
    	if(instanceCount>instanceList.length)
    		instanceCount = 0;
    	return instance;
    }
    
    // Uses the hash of the whole URL and its last path segment as the cache file name
    private String getHash(String url){
    	boolean wantImgFile = true;
    	if(wantImgFile){
    		// The whole URL's hash goes before the last path segment, so the same file name in
    		// different directories gets its own cache file.
    		String[] lTmpUrl = url.split("/"); 
    		url = Integer.toHexString(url.hashCode()) + "_" + lTmpUrl[lTmpUrl.length - 1];
    	}
    	else {
    		try {
    			MessageDigest digest = MessageDigest.getInstance("MD5");
    			digest.update(url.getBytes());
    			url = new BigInteger(digest.digest()).toString(16);
    		} catch (NoSuchAlgorithmException e) { }
    	}
    	return url;
    }
    
    private String mPath;
    public void download(String url, ImageView imageView, String aPath){
        resetPurgeTimer();
        // This is set before the cache lookup because downloadImage and SaveFileFromChash build
        // their file paths from mPath.
        mPath = aPath;
        if(url != null)
        {
		    bitmapDrawable = getBitmapFromCache(url);		
		    if (bitmapDrawable == null) {
		            forceDownload(url, imageView);
		    } else {
		        // Cancels a pending task for another URL so it cannot later overwrite the cached
		        // image set below.
		        cancelPotentialDownload(url, imageView);
		        imageView.setImageBitmap(bitmapDrawable.getBitmap());
		    }
        }
        else imageView.setImageResource(R.drawable.default_photo);
    }
    
    public void download(String thumbUrl, String url, ImageView imageView){
        resetPurgeTimer();
        if(thumbUrl != null)bitmapDrawable = getThumbDrawable(thumbUrl);
        // The thumbnail is only an interim image. The full image is downloaded in both branches.
        if(url != null)
        {
		    if (bitmapDrawable == null) {
		    	System.out.println("thumb is null");
		    	forceDownload(url, imageView);
		    } else {
		    	imageView.setImageBitmap(bitmapDrawable.getBitmap());
		    	System.out.println("thumb is cached");
		    	forceDownload(url, imageView);
		    }
        }
        else imageView.setImageResource(R.drawable.default_photo);
    }
    
    private BufferedHttpEntity bufHttpEntity = null;
    private InputStream inputStream;
    private FileOutputStream fileOutput;
    private BitmapDrawableDownloaderTask task;
    private DownloadedDrawable downloadedDrawable;
    private BitmapDrawable bitmapDrawable;
    private int size;
	
    HttpParams params = new BasicHttpParams();
    HttpGet getRequest = new HttpGet();
    HttpClient client = new DefaultHttpClient();
    private int statusCode;
    private File downloadImage(String urlAddress)
    {
		try {
			// getRequest is shared by every call on this instance, so a URL that is no URI must
			// not go on with the previous call's URI.
			getRequest.setURI(new URI(urlAddress));
			
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}
		
		// 1. 일단 해당 URL 이 Cache File 이 있는가
        File file = null;
        // A live soft entry supplies the file. A cleared reference is removed, and the path is
        // rebuilt from mPath.
        if(sSoftFileCache.containsKey(urlAddress)){
        	file = sSoftFileCache.get(urlAddress).get();
        	if(file == null)sSoftFileCache.remove(urlAddress);
        }

        File root = new File(mPath);
		if(file == null)file = new File(root.getAbsolutePath(), getHash(urlAddress));

		// check time
		Date aCurDate = new Date();
		// For a missing file lastModified() is 0, so this is true but has effect only together
		// with exists(). Existing files older than 28 days are deleted and fetched again.
		boolean isFileTimeOut = (file.lastModified() + ONE_MONTH) < (aCurDate).getTime();
		try {
			if(file.exists() && isFileTimeOut)file.delete();
			if (!file.exists()) {  
				if(!root.exists())root.mkdirs();
				HttpResponse response = client.execute(getRequest);
				statusCode = response.getStatusLine().getStatusCode();
					// A non-200 response writes no file and yields null.
					if (statusCode != HttpStatus.SC_OK) { 
						return null;
					}
					try{
						// The whole response body is buffered in memory before being written to
						// disk.
						bufHttpEntity = new BufferedHttpEntity(response.getEntity());
						inputStream = bufHttpEntity.getContent();
						// If createNewFile() returns false because the file already exists,
						// nothing is written, but that file is still returned.
						System.out.println("cache Dir : " + file.getAbsolutePath());
						// 2. Cache File 이 없으면 다운로드한다.
						if(file.createNewFile()){
							fileOutput = new FileOutputStream(file);
							byte[] buffer = new byte[4096];
							int len;
							while ((len = inputStream.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, len);
							}
							fileOutput.flush();
						}
					} finally {
						if (inputStream != null) inputStream.close();  
						if (fileOutput != null) fileOutput.close();
						bufHttpEntity.consumeContent();
					}
			} else {
				Log.w("test", "Image file already exits , urlAddress : " + urlAddress);
			}
			// Remember the file in the soft cache, keyed by URL
			if(!sSoftFileCache.containsKey(urlAddress))sSoftFileCache.put(urlAddress, new SoftReference<File>(file));
			return file;
		} catch (IOException e) {
			// Aborting releases the shared request's connection. An aborted request can't be sent
			// again, so a new one serves this instance's next call. A partly written file is
			// removed, so it is not taken for the image.
			getRequest.abort();
			getRequest = new HttpGet();
			file.delete();
			e.printStackTrace();
			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + urlAddress, e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, "Incorrect URL: " + urlAddress);
		} catch (Exception e) {
			getRequest.abort();
			getRequest = new HttpGet();
			e.printStackTrace();
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + urlAddress, e);
		}
        return null;
    }
    
    /**
     * Fills the file caches without binding anything to a view. A failed download adds nothing.
     */
    public void callDownloadImage(String url){
		File file = getImageFileFromCache(url);
		if(file == null){
			file = downloadImage(url);
			addImageFileToCache(url, file);
		}
    }
    
    /**
     * Looks only in the file caches and never downloads. Null means the file is not cached yet.
     */
    BitmapDrawable getThumbDrawable(String url){
    	
    	BitmapDrawable ret = null;
		File file = getImageFileFromCache(url);
		if(file == null)Log.w("check", url + " need to make cache file.");
		else Log.w("check", url + " is cached ? _ "+getImageFileFromCache(url));
		if(file != null)ret = new BitmapDrawable(BitmapFactory.decodeFile(file.getAbsolutePath()));
		return ret;
    }
    /**
     * Runs one call at a time per instance. On a miss it downloads in the calling thread and
     * blocks until that finishes.
     */
    synchronized BitmapDrawable getBitmapDrawable(String url){
    	
    	BitmapDrawable ret = null;
		File file = getImageFileFromCache(url);
		if(file == null){
			Log.w("check", url + " need to make cache file.");
			file = downloadImage(url);
			addImageFileToCache(url, file);
		}
		else Log.w("check", url + " is cached ? _ "+getImageFileFromCache(url));
		if(file != null){
			InputStream is = null;
			try
			{
				is = new FileInputStream(file);
			}
			catch (FileNotFoundException e){
				e.printStackTrace();
			}
			if(is != null){
				try{
					ret = new BitmapDrawable(is);
				}
				finally{
					if (is != null) 
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
		}
		
		// Null if no file was found or downloaded, or if the file could not be opened.
		return ret;
    }
	
	
	public void setMode(Mode mode) {
		this.mode = mode;
		// The bitmap caches are static, so this clears them for every pooled instance.
		clearCache();
	}
	
	
    /**
     * Adds this file to the hard file cache.
     * @param url The URL the file was downloaded from.
     * @param file The cached image file.
     */
    
    public void addImageFileToCache(String url, File file){
		if(file != null){
	        synchronized (sHardFileCache) {
        		sHardFileCache.put(url, file);
	        }
	    }
    }
    
    private File getImageFileFromCache(String url){
    	// First try the hard reference cache
    	synchronized (sHardFileCache) {
	    	final File file = sHardFileCache.get(url);
	    	if (file != null) {
	            // File found in hard cache
	            // Move element to first position, so that it is removed last
	    		sHardFileCache.remove(url);
	    		sHardFileCache.put(url, file);
	            return file;
	        }
    	}
    	
    	// Then try the soft reference cache
    	SoftReference<File> fileReference = sSoftFileCache.get(url);
        if (fileReference != null) {
           final File file = fileReference.get();
           // A file deleted from disk counts as a miss, and its entry is dropped.
           if (file != null && file.exists()) {
               // File found in soft cache
               return file;
           }
           // Soft reference has been Garbage Collected or the file is gone
           sSoftFileCache.remove(url);
        }
        return null;
	}

    public void addBitmapToCache(String url, BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            synchronized (sHardBitmapDrawableCache) {
        		sHardBitmapDrawableCache.put(url, bitmapDrawable);
            }
        }
    }
    
    /**
     * @param url The URL of the image that will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    public BitmapDrawable getBitmapFromCache(String url) {
        // First try the hard reference cache
    	synchronized (sHardBitmapDrawableCache) {
	    	final BitmapDrawable bitmapDrawable = sHardBitmapDrawableCache.get(url);
	    	if (bitmapDrawable != null) {
	            // Bitmap found in hard cache
	            // Move element to first position, so that it is removed last
	    		sHardBitmapDrawableCache.remove(url);
	    		sHardBitmapDrawableCache.put(url, bitmapDrawable);
	            return bitmapDrawable;
	        }
    	}
    	// Then try the soft reference cache
        SoftReference<BitmapDrawable> bitmapReference = sSoftBitmapDrawableCache.get(url);
        if (bitmapReference != null) {
            final BitmapDrawable bitmapDrawable = bitmapReference.get();
            if (bitmapDrawable != null) {
                // Bitmap found in soft cache: write it to a file and move it back to the hard cache
            	SaveFileFromChash(url, bitmapDrawable);
            	
                return bitmapDrawable;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapDrawableCache.remove(url);
            }
        }

        return null;
    }
    
    /**
     * Writes the bitmap as JPEG at quality 100 under mPath. Only when no file existed yet is the
     * drawable put back into the hard cache, which pushes the current hard entry into the soft
     * cache.
     */
    public void SaveFileFromChash(String url, BitmapDrawable bitmapDrawable) {
    	Bitmap bitmap = bitmapDrawable.getBitmap();
		File copyFile = new File(mPath, getHash(url));
		if(!copyFile.exists()){
			OutputStream fout = null;
			try {
				copyFile.createNewFile();
				fout = new FileOutputStream(copyFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(fout != null)
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				sHardBitmapDrawableCache.remove(url);
				sHardBitmapDrawableCache.put(url, bitmapDrawable);
			}
		}
	}

    /**
     * Clears the image cache used internally to improve performance. Note that for memory
     * efficiency reasons, the cache will automatically be cleared after a certain inactivity delay.
     */
    public void clearCache() {
    	// Only the bitmap caches are cleared. Cache files on disk and the file maps stay.
    	sHardBitmapDrawableCache.clear();
        sSoftBitmapDrawableCache.clear();
    }
    /**
     * Clears the hard file cache of every pooled instance.
     */
    public void resetHash() {
    	// sHardFileCache is per instance, so each pooled instance is cleared in turn. The static
    	// soft file cache is left as it is.
    	for(int i = 0;i<instanceList.length;i++){
    		instanceList[i].sHardFileCache.clear();
    	}

    	System.out.println("resetHash clear!!");
    }
    
    
    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Every download call moves the purge to 28 days from now. Removing first leaves only the
        // latest posting queued.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, ONE_MONTH);
    }
    
    private final Handler purgeHandler = new Handler();
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    /**
     * Returns false when the view is already loading this same URL, so no duplicate task starts. A
     * task for any other URL is cancelled.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDrawableDownloaderTask bitmapDrawableDownloaderTask = getBitmapDrawableDownloaderTask(imageView);
        if (bitmapDrawableDownloaderTask != null) {
            String bitmapUrl = bitmapDrawableDownloaderTask.getUrl();
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDrawableDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView.
     * null if there is no such task.
     */
    public static BitmapDrawableDownloaderTask getBitmapDrawableDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only the placeholder drawable carries a task. Once a real image is set, this returns
            // null.
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }
    
    /**
     * Starts an asynchronous download of the image and binds a placeholder drawable to the ImageView.
     * @param url
     * @param imageView
     */
    private void forceDownload(String url, ImageView imageView) {
      try{
          if (url != null && cancelPotentialDownload(url, imageView)) {
              // The placeholder is set before execute() so a later call for the same view finds
              // this task and can cancel or skip it.
              task = new BitmapDrawableDownloaderTask(imageView, this);
              downloadedDrawable = new DownloadedDrawable(task);
              //현 진행 중을 보이자
              
              imageView.setImageDrawable(downloadedDrawable);
              task.execute(url);
              
          }
      }catch(Exception e){
    	  // The task did not start: the view leaves the placeholder, so a later call loads again.
    	  Log.w(LOG_TAG, "Could not start the download of " + url, e);
    	  imageView.setImageResource(R.drawable.default_photo);
      }
  }
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * Held weakly so the view's drawable does not by itself keep the task alive.
         * getBitmapDownloaderTask() returns null once the task is collected.
         */
        private final WeakReference<BitmapDrawableDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDrawableDownloaderTask bitmapDownloaderTask) {
        	super();
            bitmapDownloaderTaskReference =
                new WeakReference<BitmapDrawableDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDrawableDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
