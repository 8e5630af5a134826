package de.bradanix.clock_widget_main;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** XML handler */
public class UtilXMLHandler extends DefaultHandler {
	
	/**
	 * Stays null until a resources element opens, so string or string-array elements before it
	 * throw.
	 */
	private UtilXMLResources
	resources;
	/**
	 * These flags tell characters() which element the current text belongs to.
	 */
	private boolean
		isString = false,
		isStringArray = false,
		isStringArrayItem = false;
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
			// The name attribute becomes the key for the text that follows.
			currentElementName = attributes.getValue("name");
		}
		if (localName.equals("string-array")) {
			isStringArray = true;
			currentElementName = attributes.getValue("name");
			// The array is registered when it opens, so its items can be appended to it.
			getResources().addStringArray(currentElementName);
		}
		if (localName.equals("item"))
			isStringArrayItem = true;
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
		if (localName.equals("string")) {
			isString = false;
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
		// SAX may split one text node into several calls. A string keeps only its last chunk,
		// while an item adds one entry per chunk.
		if (isString)
			getResources().addString(currentElementName,
				new String(ch, start, length));
		if (isStringArray && isStringArrayItem)
			getResources().addStringArrayItem(currentElementName,
				new String(ch, start, length));
	}
	
}
