/*
 * Backs both list modes of Clock1ListActivity with a list of Clock1ListItem. It inflates the given
 * row layout and reuses rows through a Clock1ListItemViewHolder stored as each row's tag. In
 * "list_pack" mode a row is checked when that pack is installed; in "list_style" mode it is
 * checked when it is the activity's clickedPosition. Images go to the adapter's own
 * UtilImageViewImageLoader, which the activity stops in onDestroy.
 */
package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter um eine Bild-/Text-Liste in der ListActivity darzustellen.
 */
public class Clock1ListAdapter extends BaseAdapter
{
	private int layoutId;
	private ListActivity listActivity;
	private ArrayList<Clock1ListItem> listItems;
	private String preferenceKey;
	private UtilImageViewImageLoader imageViewImageLoader;

	protected Clock1ListAdapter(ListActivity listActivity,
			String preferenceKey, int layoutId,
			ArrayList<Clock1ListItem> listItems)
	{
		setLayoutId(layoutId);
		setListActivity(listActivity);
		setPreferenceKey(preferenceKey);
		setListItems(listItems);
		setImageViewImageLoader(listActivity);
	}

	private void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	private void setPreferenceKey(String preferenceKey)
	{
		this.preferenceKey = preferenceKey;
	}

	private void setListActivity(ListActivity listActivity)
	{
		this.listActivity = listActivity;
	}

	private void setListItems(ArrayList<Clock1ListItem> listItems)
	{
		this.listItems = listItems;
	}

	private void setImageViewImageLoader(Activity activity)
	{
		// Passes the application context rather than the activity.
		imageViewImageLoader = new UtilImageViewImageLoader(
				activity.getApplicationContext());
	}

	private int getLayoutId()
	{
		return layoutId;
	}

	private String getPreferenceKey()
	{
		return preferenceKey;
	}

	private ListActivity getListActivity()
	{
		return listActivity;
	}

	private ArrayList<Clock1ListItem> getListItems()
	{
		return listItems;
	}

	protected UtilImageViewImageLoader getImageViewImageLoader()
	{
		return imageViewImageLoader;
	}

	public int getCount()
	{
		return getListItems().size();
	}

	public Clock1ListItem getItem(int position)
	{
		return getListItems().get(position);
	}

	public long getItemId(int position)
	{
		// The row's position serves as its id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		String key = getItem(position).getKey();
		Object image = getItem(position).getImage();
		String label = getItem(position).getLabel();

		Clock1ListItemViewHolder viewHolder;

		if (convertView == null)
		{
			LayoutInflater li = (LayoutInflater) getListActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = li.inflate(getLayoutId(), null);
			viewHolder = new Clock1ListItemViewHolder();
			// Every row layout must contain the ids android.R.id.icon1 and android.R.id.text1.
			viewHolder
					.setImageView((ImageView) convertView
							.findViewById(android.R.id.icon1));
			viewHolder
					.setCheckedTextView((CheckedTextView) convertView
							.findViewById(android.R.id.text1));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (Clock1ListItemViewHolder) convertView.getTag();
		}

		// The checked state is always set explicitly, since a reused row still carries the state
		// of the row it last showed.
		if (getPreferenceKey().equals("list_pack"))
		{
			Context context = getListActivity().getApplicationContext();

			if (Clock1ListActivity.existsPackage(context,
					"de.bradanix.clock_widget_pack_" + key))
			{
				viewHolder.getCheckedTextView().setChecked(true);
			}
			else
			{
				viewHolder.getCheckedTextView().setChecked(false);
			}
		}

		if (getPreferenceKey().equals("list_style"))
		{
			Clock1ListActivity listActivity = (Clock1ListActivity) getListActivity();

			if (listActivity.getClickedPosition() != -1
					&& listActivity.getClickedPosition() == position)
			{
				viewHolder.getCheckedTextView().setChecked(true);
			}
			else
			{
				viewHolder.getCheckedTextView().setChecked(false);
			}
		}

		viewHolder.getImageView().setTag(image);
		viewHolder.getCheckedTextView().setText(label);

		// Images are passed as Object; "list_style" items carry a Drawable.
		getImageViewImageLoader().displayImage(viewHolder.getImageView(), image);

		return convertView;
	}
}
