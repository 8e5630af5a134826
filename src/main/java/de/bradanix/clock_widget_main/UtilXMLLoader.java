/*
 * Background thread that downloads XML from a URL and parses it with UtilXMLHandler. It joins
 * three named string arrays into Clock1ListItem objects and posts them to the list activity on its
 * UI thread. The activity's global dialog is dismissed afterwards, whether parsing succeeded or
 * not.
 */
package de.bradanix.clock_widget_main;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Thread to get the xml file via url */
public class UtilXMLLoader extends Thread {
	
	private String url;
	private UtilXMLHandler handler;
	private Clock1ListActivity listActivity;
	
	/** Sets three params (url, handler and listActivity) */
	protected UtilXMLLoader(Clock1ListActivity listActivity, String url) {
		setUrl(url);
		// The handler is created in run(), so it is null until the thread runs.
		setHandler(null);
		setListActivity(listActivity);
	}
	
	/** Sets url */
	private void setUrl(String s) {
		url = s;
	}
	
	/** Sets handler */
	private void setHandler(UtilXMLHandler h) {
		handler = h;
	}
	
	/** Sets listActivity */
	private void setListActivity(Clock1ListActivity la) {
		listActivity = la;
	}
	
	/** Gets url */
	private String getUrl() {
		return url;
	}
	
	/** Gets handler */
	private UtilXMLHandler getHandler() {
		return handler;
	}
	
	/** Gets listActivity */
	private Clock1ListActivity getListActivity() {
		return listActivity;
	}
	
	/** Runs the thread (loads xml file) */
	@Override
	public void run() {
		
		try {
			
			URL url = new URL(getUrl());
			
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness fills localName, which UtilXMLHandler compares against element
			// names.
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Don't resolve external entities (ignored where the parser doesn't support it)
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {}
			setHandler(new UtilXMLHandler());
			reader.setContentHandler(handler);
			InputStream stream = url.openStream();
			// The finally block closes the stream even when parsing throws.
			try {
				reader.parse(new InputSource(stream));
			} finally {
				stream.close();
			}
			
			ArrayList<Clock1ListItem> listItems = new ArrayList<Clock1ListItem>();
			ArrayList<String>
				keyList = getHandler().getResources().getStringArray("clock1_list_pack_item_keys").getItems(),
				imageList = getHandler().getResources().getStringArray("clock1_list_pack_item_images").getItems(),
				labelList = getHandler().getResources().getStringArray("clock1_list_pack_item_labels").getItems();
			// The keys list sets the count, and index i pairs the i-th key, image and label, e.g.
			// keys [a,b], images [x,y] and labels [p,q] give (a,x,p) and (b,y,q). A missing array
			// or a shorter one throws, the catch below handles it, and no list is posted.
			for (int i = 0; i < keyList.size(); i++)
				listItems.add(
					new Clock1ListItem(
						keyList.get(i),
						imageList.get(i),
						labelList.get(i)));
			
			// setListAdapter touches views, so it is posted to the UI thread.
			getListActivity().runOnUiThread(new UtilListActivityDisplayer(getListActivity(), listItems));
			
		} catch (Exception e) { e.printStackTrace(); }
		
		// This sits outside the try, so the dialog closes on failure as well. It is called from
		// this background thread.
		getListActivity().getGlobalDialog().dismiss();
		// Sets this thread's own interrupt flag, and run() returns right after.
		interrupt();

	}
	
}
