package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/** Thread to download images */
public class UtilImageLoader extends Thread {
	
	/**
	 * Maps each url to its decoded bitmap. A failed load is stored as null under its url.
	 */
	private HashMap<String, Bitmap> cache;
	private File cacheDir;
	private UtilImageQueue imageQueue;
	
	/** Sets three params (cacheDir, imageQueue and cache) */
	protected UtilImageLoader(Context context) {
		// Downloads are kept as files in the app's cache directory.
		setCacheDir(context.getCacheDir());
		setImageQueue();
		setCache();
	}
	
	/** Sets the cacheDir */
	private void setCacheDir(File f) {
		if(!f.exists())
			f.mkdirs();
		cacheDir = f;
	}
	
	/** Sets the imageQueue */
	private void setImageQueue() {
		imageQueue = new UtilImageQueue();
	}
	
	/** Sets the cache */
	private void setCache() {
		cache = new HashMap<String, Bitmap>();
	}
	
	/** Gets the cacheDir */
	private File getCacheDir() {
		return cacheDir;
	}
	
	/** Gets the imageQueue */
	protected UtilImageQueue getImageQueue() {
		return imageQueue;
	}
	
	/** Gets the cache */
	protected HashMap<String, Bitmap> getCache() {
		return cache;
	}
	
	/** Runs the thread (loads images) */
	@Override
	public void run() {
		try {
			// The loop ends on interrupt: wait() throws while idle, or the interrupted check ends
			// it after an image.
			while (true) {

				//Thread waits until new ImageToLoad were added to the list 
				synchronized (getImageQueue().getImageToLoad()) {
					// The check holds the lock, so a push and notifyAll can't fall between it and
					// wait(). wait() releases the stack's lock until queueImage pushes an entry and
					// calls notifyAll.
					if (getImageQueue().getImageToLoad().size() == 0)
						getImageQueue().getImageToLoad().wait();
				}
				
				// If the stack isn't empty, the newest image is taken off
				// the stack and loaded
				if (getImageQueue().getImageToLoad().size() != 0) {
					
					UtilImageToLoad imageToLoad;
					
					synchronized (getImageQueue().getImageToLoad()) {
						// clean() may have emptied the stack since the check above.
						if (getImageQueue().getImageToLoad().size() == 0)
							continue;
						// pop() takes the most recently pushed request, so the newest view is
						// loaded first.
						imageToLoad = getImageQueue().getImageToLoad().pop();
					}
					
					ImageView imageView = imageToLoad.getImageView();
					// The view's context must be an Activity, or this cast throws.
					Activity listActivity = (Activity) imageView.getContext();
					listActivity.runOnUiThread(new UtilLoaderDisplayer(true, imageView));
					
					Bitmap bitmap = getBitmap(imageToLoad.getUrl(), getCacheDir());
					getCache().put(imageToLoad.getUrl(), bitmap);
					
					// The view may meanwhile be showing another url, so the bitmap is set only
					// while its String tag still equals this url.
					if (((String) imageView.getTag()).equals(imageToLoad.getUrl()))					
						listActivity.runOnUiThread(new UtilBitmapDisplayer(bitmap, imageView));
					
					// The progress indicator is hidden after every image, even if more are queued.
					listActivity.runOnUiThread(new UtilLoaderDisplayer(false, imageView));
				}
				if (Thread.interrupted())
					break;
			}
		} catch (InterruptedException e) {}
	}
	
	/** Loads/downloads image (stored on disk) */
	private static Bitmap getBitmap(String url, File cacheDir) {
		File file = new File(cacheDir, url.substring(url.lastIndexOf("/")));
		// A decodable file on disk is used first. The download runs only when the file is missing
		// or cannot be decoded.
		Bitmap bitmap = decodeFile(file);
		if (bitmap == null) {
			try {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(file);
				copyStream(is, os);
				os.close();
				is.close();
				bitmap = decodeFile(file);
			} catch (Exception ex) {
				ex.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/** Decodes file to bitmap */
	private static Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			// This pass reads only the dimensions, not the pixels.
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, boundsOptions);
			stream.close();
			// Find the correct scale value
			final int requiredSize = 70;
			// Example: 300x200 halves once to 150x100 (scale 2). The next halving gives 100/2 = 50
			// < 70, so the loop stops.
			int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
			int scale = 1;
			while(true)
			{
				if(width_tmp/2 < requiredSize || height_tmp/2 < requiredSize)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = scale;
			stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
			stream.close();
		} catch(IOException e) {}
		return bitmap;
	}
	
	/** Copies the input stream to the output stream */
	private static void copyStream(InputStream is, OutputStream os) {
		try {
			int count;
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			// Copies in 1024-byte chunks until end of stream. A read error ends the copy silently
			// and leaves a partial file.
			while ((count = is.read(bytes, 0, buffer_size)) != -1)
				os.write(bytes, 0, count);
		} catch (Exception e) {}
	}
	
	/** Removes all cached files from disk */
	protected void clearCache() {
		for (File file : getCacheDir().listFiles())
			file.delete();
	}
	
}
