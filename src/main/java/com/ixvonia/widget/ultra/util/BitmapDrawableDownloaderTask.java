package com.ixvonia.widget.ultra.util;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one image off the UI thread and shows it in its view only if the view is still linked to
 * this task.
 */
class BitmapDrawableDownloaderTask extends AsyncTask<String, Void, BitmapDrawable> {
	private String url;
	private ImageView mImageView = null;
	private ImageDownloader downloader = null;
	private ImageCache cache = null;
	
    public BitmapDrawableDownloaderTask(ImageView imageView, ImageCache cache) {
    	mImageView = imageView;
    	this.cache = cache;
    }
    
    public BitmapDrawableDownloaderTask(ImageView imageView, ImageDownloader downloader) {
    	mImageView = imageView;
    	this.downloader = downloader;
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        // The first parameter is the URL. It is kept so onPostExecute caches the result under the
        // same key.
        setUrl(params[0]);
        // ImageCache's tasks load through the cache, which keeps the image itself.
        if (downloader == null) return cache.getBitmapDrawable(getUrl(), mImageView.getContext());
        return downloader.getBitmapDrawable(getUrl());
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmap) {
        if (downloader == null) {
            // ImageCache's placeholder links the view; the callbacks waiting on the key get the image.
            if (this == ImageCache.getBitmapDrawableDownloaderTask(mImageView) && bitmap != null) {
                mImageView.setImageBitmap(bitmap.getBitmap());
            }
            cache.loaded(getUrl(), bitmap);
            return;
        }
        // Caching happens before the view check, so the result is stored even when the view has
        // moved on to another request.
        downloader.addBitmapToCache(getUrl(), bitmap);       
        
        if (mImageView != null) {
        	BitmapDrawableDownloaderTask bitmapDownloaderTask = ImageDownloader.getBitmapDrawableDownloaderTask(mImageView);
            // Change bitmap only if this process is still associated with it
            // Or if we don't use any bitmap to task association
            if ((this == bitmapDownloaderTask || downloader.mode != ImageDownloader.Mode.CORRECT) && bitmap != null) {            	
            	mImageView.setImageBitmap(bitmap.getBitmap());
            }
        }
    }

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
