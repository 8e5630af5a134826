/*
 * Shows the screen from the layout main and nothing else; it reads no intent extras and keeps no
 * state, so every caller gets the same screen.
 */
package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's main screen, opened from the launcher and by the preferences donate and about. It
 * names the app and tells how to place the clock widget.
 */
public class MainActivity extends Activity
{
	/**
	 * onCreate
	 * 
	 * @param Bundle savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
	}
}
