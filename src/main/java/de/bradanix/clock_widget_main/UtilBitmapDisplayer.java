package de.bradanix.clock_widget_main;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Runnable to display/set a bitmap to an imageView */
public class UtilBitmapDisplayer implements Runnable {
	
	/**
	 * The loader thread posts this to the UI thread, because views may only be changed there.
	 */
	private Bitmap bitmap;
	private ImageView imageView;
	
	/** Sets two params (bitmap and imageView) */
	protected UtilBitmapDisplayer(Bitmap bitmap, ImageView imageView) {
		setBitmap(bitmap);
		setImageView(imageView);
	}
	
	/** Gets the bitmap */
	private Bitmap getBitmap() {
		return bitmap;
	}
	
	/** Gets the imageView */
	private ImageView getImageView() {
		return imageView;
	}
	
	/** Sets the bitmap */
	private void setBitmap(Bitmap b) {
		bitmap = b;
	}
	
	/** Sets the imageView */
	private void setImageView(ImageView iv) {
		imageView = iv;
	}
	
	/** Sets bitmap to imageView */
	@Override
	public void run() {
		
		// A null bitmap from a failed load leaves the view's current image unchanged.
		if (getBitmap() != null)
			getImageView().setImageBitmap(getBitmap());
		
	}
	
}
