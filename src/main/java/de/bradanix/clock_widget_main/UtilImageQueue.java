package de.bradanix.clock_widget_main;

import android.widget.ImageView;

import java.util.Stack;

/** Queue that contains UtilImageToLoad objects */
public class UtilImageQueue {
	
	/**
	 * Kept as a Stack so the latest request is served first. Push, pop and clean lock on this stack.
	 */
	private Stack<UtilImageToLoad> imageToLoad;
	
	/** Instantiates a new Stack object */
	protected UtilImageQueue() {
		this.imageToLoad = new Stack<UtilImageToLoad>();
	}
	
	/** Gets the stack */
	protected Stack<UtilImageToLoad> getImageToLoad() {
		return imageToLoad;
	}
	
	/** Removes all items from stack that contains given imageView */
	protected void clean(ImageView imageView) {
		// The index advances only when nothing was removed, because remove shifts later items
		// down. The loop locks the stack, as the loader thread pops from it meanwhile.
		synchronized (getImageToLoad()) {
			for (int i = 0; i < getImageToLoad().size();) {
				if (getImageToLoad().get(i).getImageView() == imageView)
					getImageToLoad().remove(i);
				else ++i;
			}
		}
	}
	
}
