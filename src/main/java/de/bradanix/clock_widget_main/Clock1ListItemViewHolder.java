package de.bradanix.clock_widget_main;

import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * The "View Holder" method generally involves creating a class whose member
 * variables hold the item views, hence the name "view holder".
 */
public class Clock1ListItemViewHolder
{
	/**
	 * Both fields are set once, when a row is inflated. Recycled rows reach them again through the
	 * view's tag.
	 */
	private ImageView imageView = null;
	private CheckedTextView checkedTextView = null;

	protected void setImageView(ImageView imageView)
	{
		this.imageView = imageView;
	}

	protected void setCheckedTextView(CheckedTextView checkedTextView)
	{
		this.checkedTextView = checkedTextView;
	}

	protected ImageView getImageView()
	{
		return imageView;
	}

	protected CheckedTextView getCheckedTextView()
	{
		return checkedTextView;
	}
}
