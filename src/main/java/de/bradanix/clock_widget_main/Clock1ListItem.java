/*
 * Holds one list row, set once in the constructor: the key that Clock1ListActivity splits into
 * pack and style or joins to the store id, the image passed as Object, and the display label.
 */
package de.bradanix.clock_widget_main;

/**
 * Listenelement fuer einen Adapter um eine Bild-/Text-Liste
 * in der ListActivity darzustellen.
 */
public class Clock1ListItem
{
	private String key;
	private Object image;
	private String label;

	protected Clock1ListItem(String key, Object image, String label)
	{
		setKey(key);
		setImage(image);
		setLabel(label);
	}

	private void setKey(String key)
	{
		this.key = key;
	}

	private void setImage(Object image)
	{
		this.image = image;
	}

	private void setLabel(String label)
	{
		this.label = label;
	}

	protected String getKey()
	{
		return key;
	}

	protected Object getImage()
	{
		return image;
	}

	protected String getLabel()
	{
		return label;
	}
}
