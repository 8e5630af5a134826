package de.bradanix.clock_widget_main;

import java.util.ArrayList;

/** Runnable to display/set list items to an listActivity */
public class UtilListActivityDisplayer implements Runnable {
	
	/**
	 * Created by UtilXMLLoader after parsing and run on the UI thread.
	 */
	private Clock1ListActivity listActivity;
	private ArrayList<Clock1ListItem> listItems;
	
	/** Sets two params (listActivity and listItems) */
	protected UtilListActivityDisplayer(Clock1ListActivity listActivity,
		ArrayList<Clock1ListItem> listItems) {
		setListActivity(listActivity);
		setListItems(listItems);
	}
	
	/** Sets the listActivity */
	private void setListActivity(Clock1ListActivity la) {
		listActivity = la;
	}
	
	/** Sets the listItems */
	private void setListItems(ArrayList<Clock1ListItem> li) {
		listItems = li;
	}
	
	/** Gets the listActivity */
	private Clock1ListActivity getListActivity() {
		return listActivity;
	}
	
	/** Gets the listItems */
	private ArrayList<Clock1ListItem> getListItems() {
		return listItems;
	}
	
	/** Sets the list adapter with the listItems to the listActivity */
	@Override
	public void run() {
		
		// A null list leaves the current adapter. The adapter receives the preference key from the
		// intent but always uses the clock1_list_pack_item layout.
		if (getListItems() != null)
			getListActivity().setListAdapter(new Clock1ListAdapter(
				getListActivity(),
				getListActivity().getPreferenceKey(getListActivity().getIntent()),
				R.layout.clock1_list_pack_item, getListItems()));
		
	}
	
}
