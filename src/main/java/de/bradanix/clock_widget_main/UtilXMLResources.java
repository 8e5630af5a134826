package de.bradanix.clock_widget_main;

import java.util.HashMap;

/** Represents XML content as java object */
public class UtilXMLResources {

	/**
	 * Maps name to text for string elements, and name to array for string-array elements.
	 */
	private HashMap<String, String>
		strings;
	private HashMap<String, UtilXMLResourcesStringArray>
		stringArrays;
	
	/** Instantiates a strings and stringArrays object */
	protected UtilXMLResources() {
		setStrings();
		setStringArrays();
	}
	
	/** Sets strings object */
	private void setStrings() {
		strings = new HashMap<String, String>();
	}
	
	/** Sets stringArrays object */
	private void setStringArrays() {
		stringArrays = new HashMap<String, UtilXMLResourcesStringArray>();
	}

	/** Gets strings object */
	private HashMap<String, String> getStrings() {
		return strings;
	}
	
	/** Gets stringArrays object */
	private HashMap<String, UtilXMLResourcesStringArray> getStringArrays() {
		return stringArrays;
	}
	
	/** Gets an strings item by key */
	protected String getString(String key) {
		return getStrings().get(key);
	}
	
	/** Gets an stringArrays item by key */
	protected UtilXMLResourcesStringArray getStringArray(String key) {
		// Returns null for an unknown name.
		return getStringArrays().get(key);
	}
	
	/** Adds value to strings object */
	protected void addString(String key, String value) {
		// A repeated name overwrites the earlier value.
		getStrings().put(key, value);
	}
	
	/** Adds value to stringArrays object */
	protected void addStringArray(String key) {
		// Declaring the same name again replaces the array with an empty one.
		getStringArrays().put(key, new UtilXMLResourcesStringArray());
	}
	
	/** Adds value to stringArrays ArrayList */
	protected void addStringArrayItem(String key, String value) {
		// The array must have been added through addStringArray first, or this throws.
		getStringArrays().get(key).addItem(value);
	}
	
}
