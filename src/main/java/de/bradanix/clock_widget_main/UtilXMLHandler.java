/*
 * SAX handler that builds a UtilXMLResources object from a resources document containing string
 * and string-array elements with item children. startElement creates empty entries keyed by their
 * name attribute. characters appends text to whichever entry is open, and endElement clears the
 * flags. getResources() stays null until a resources element starts.
 */
package de.bradanix.clock_widget_main;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** XML handler */
public class UtilXMLHandler extends DefaultHandler {
	
	private UtilXMLResources
	resources;
	/**
	 * The flags record which kind of element is currently open.
	 */
	private boolean
		isString = false,
		isStringArray = false,
		isStringArrayItem = false;
	/**
	 * Holds the name attribute of the open string or string-array, and item text is filed under
	 * it.
	 */
	private String
		currentElementName = null;
	
	/** Sets resources to null */
	protected UtilXMLHandler() {
		setResources(null);
	}
	
	/** Sets resources */
	private void setResources(UtilXMLResources r) {
		resources = r;
	}
	
	/** Gets resources */
	protected UtilXMLResources getResources() {
		return resources;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		if (localName.equals("resources"))
			setResources(new UtilXMLResources());
		if (localName.equals("string")) {
			isString = true;
			currentElementName = attributes.getValue("name");
			// The entry starts as "" so characters() can append to it.
			getResources().addString(currentElementName, "");
		}
		if (localName.equals("string-array")) {
			isStringArray = true;
			currentElementName = attributes.getValue("name");
			getResources().addStringArray(currentElementName);
		}
		// An item outside a string-array adds nothing, and characters() ignores it too, because
		// that also needs isStringArray.
		if (localName.equals("item")) {
			isStringArrayItem = true;
			// Each item starts empty; characters() appends its text to it.
			if (isStringArray)
				getResources().addStringArrayItem(currentElementName, "");
		}
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		if (localName.equals("string")) {
			isString = false;
			// Clearing the name ends text collection for this element.
			currentElementName = null;
		}
		if (localName.equals("string-array")) {
			isStringArray = false;
			currentElementName = null;
		}
		if (localName.equals("item"))
			isStringArrayItem = false;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// SAX may split one text node into several calls, so each chunk is appended to the
		// string or to the current (last) item.
		if (isString)
			getResources().addString(currentElementName,
				getResources().getString(currentElementName) + new String(ch, start, length));
		// The text goes to the array's last item, e.g. "ab" split into "a" and "b" grows "" to "a"
		// to "ab".
		if (isStringArray && isStringArrayItem) {
			ArrayList<String> items = getResources().getStringArray(currentElementName).getItems();
			items.set(items.size() - 1, items.get(items.size() - 1) + new String(ch, start, length));
		}
	}
	
}
