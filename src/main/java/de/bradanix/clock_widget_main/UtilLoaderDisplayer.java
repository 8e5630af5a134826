package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.widget.ImageView;

/** Runnable to show/hide the progressbar */
public class UtilLoaderDisplayer implements Runnable {

	/**
	 * Toggles the activity's indeterminate progress indicator. It runs on the UI thread, and the
	 * view's context must be an Activity.
	 */
	private boolean visible;
	private ImageView imageView;
	
	/** Sets two params (visible and imageView) */
	protected UtilLoaderDisplayer(
		boolean visible, ImageView imageView) {
		setVisible(visible);
		setImageView(imageView);
	}
	
	/** Gets the visible attribute */
	private boolean getVisible() {
		return visible;
	}
	
	/** Gets the imageView attribute */
	private ImageView getImageView() {
		return imageView;
	}
	
	/** Sets the visible attribute */
	private void setVisible(boolean v) {
		visible = v;
	}
	
	/** Sets the imageView attribute */
	private void setImageView(ImageView iv) {
		imageView = iv;
	}
	
	/** Hides/shows the progressbar */
	@Override
	public void run() {
		
		Activity listActivity = (Activity) getImageView().getContext();
		listActivity.setProgressBarIndeterminateVisibility(getVisible());
		
	}
	
}
