package de.bradanix.clock_widget_main;

import java.util.ArrayList;

/** Represents xml string-array content as an object */
public class UtilXMLResourcesStringArray {

	/**
	 * Items keep document order. getItems returns this same list, not a copy.
	 */
	private ArrayList<String>
		items;
	
	/** Sets items object (ArrayList) */
	protected UtilXMLResourcesStringArray() {
		setItems();
	}
	
	/** Sets items object */
	private void setItems() {
		items = new ArrayList<String>();
	}
	
	/** Gets items object */
	protected ArrayList<String> getItems() {
		return items;
	}
	
	/** Adds an item to the items object */
	protected void addItem(String value) {
		getItems().add(value);
	}
	
}
