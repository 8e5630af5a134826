package de.bradanix.clock_widget_main;

import android.widget.ImageView;

/** Object containing an imageUrl, an imageView and methods to set and get them */
public class UtilImageToLoad {
	
	/**
	 * The loader displays the result only if the view's tag still equals this url.
	 */
	private String url;
	private ImageView imageView;
	
	/** Sets two params (url and imageView) */
	protected UtilImageToLoad(String url, ImageView imageView) {
		setUrl(url);
		setImageView(imageView);
	}
	
	/** Sets the url */
	private void setUrl(String u) {
		url = u;
	}
	
	/** Sets the imageView */
	private void setImageView(ImageView iv) {
		imageView = iv;
	}
	
	/** Gets the url */
	protected String getUrl() {
		return url;
	}
	
	/** Gets the imageView */
	protected ImageView getImageView() {
		return imageView;
	}
	
}
