package de.bradanix.clock_widget_main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Sets image to an ImageView and makes sure it doesn't
 * block the whole application while loading */
public class UtilImageViewImageLoader {
	
	private UtilImageLoader imageLoader;
	
	/** Sets an imageLoader object and gives it a lower priority */
	protected UtilImageViewImageLoader(Context context) {
		setImageLoader(new UtilImageLoader(context));
		// One below normal priority, so downloads yield to the UI thread.
		getImageLoader().setPriority(Thread.NORM_PRIORITY - 1);
	}
	
	/** Sets the image loader */
	private void setImageLoader(UtilImageLoader il) {
		imageLoader = il;
	}
	
	/** Gets the image loader */
	private UtilImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/** Sets an image to an imageView; if it isn't
	 * cached - it will be added to the queue */
	protected void displayImage(ImageView imageView, Object image) {
		// Only an exact String (a url) or an exact BitmapDrawable is handled. Other types,
		// including subclasses, are ignored.
		if (image.getClass().getName().equals("java.lang.String")) {
			String url = (String) image;
			if (getImageLoader().getCache().containsKey(url)) {
				// On a cache hit the bitmap is set directly, without the loader thread.
				imageView.setImageBitmap(getImageLoader().getCache().get(url));
			} else {
				queueImage(imageView, url);
			}
		}
		if (image.getClass().getName().equals("android.graphics.drawable.BitmapDrawable"))
			imageView.setImageDrawable((Drawable) image);
	}
	
	/** Add the imageView to the queue */
	private void queueImage(ImageView imageView, String url) {
		
		// Earlier pending requests for this view are dropped, so a reused view loads only its
		// newest url.
		getImageLoader().getImageQueue().clean(imageView);
		UtilImageToLoad imageToLoad = new UtilImageToLoad(url, imageView);
		
		// Locks the imageToLoad list
		// - adds an imageToLoad and wakes the thread that waits for new
		// list items
		synchronized (getImageLoader().getImageQueue().getImageToLoad()) {
			getImageLoader().getImageQueue().getImageToLoad().push(imageToLoad);
			// Wakes the loader thread waiting on this same stack.
			getImageLoader().getImageQueue().getImageToLoad().notifyAll();
		}
		
		// The thread starts on the first queued image. Once it has ended, its state is no longer
		// NEW and it is not started again.
		if (getImageLoader().getState() == Thread.State.NEW)
			getImageLoader().start();
		
	}
	
	/** Interrupts the image loading/downloading thread */
	protected void stopThread() {
		// Ends the loader loop, either while it waits or at its check after the current image.
		getImageLoader().interrupt();
	}
	
}
