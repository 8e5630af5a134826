/*
 * Tests the configure screen and supplies the helpers the other tests drive it with. configure
 * starts the screen with the intent a launcher sends for a new widget. click taps a preference's
 * row by key and returns the intent that tap started, and openList builds the list screen from
 * that intent. The screen starts out with RESULT_CANCELED, and only its OK sets RESULT_OK, so
 * every other way out cancels the placement.
 */
package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import de.bradanix.clock_widget_main.stubs.Launcher;
import de.bradanix.clock_widget_main.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configure screen: Clock1PreferenceActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Clock1PreferenceActivityTest
{
	private Application context = RuntimeEnvironment.getApplication();

	/** Starts the configure screen as the launcher does for a new widget */
	static Clock1PreferenceActivity configure(int appWidgetId)
	{
		// The widget id goes in EXTRA_APPWIDGET_ID, and the screen echoes it back in its result
		// intent.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(RuntimeEnvironment.getApplication(), Clock1PreferenceActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return Robolectric.buildActivity(Clock1PreferenceActivity.class, intent).setup().get();
	}

	/** Taps the preference's row, and gives the activity it started */
	static Intent click(Clock1PreferenceActivity activity, String key)
	{
		ListView list = activity.getListView();

		// If no row's key matches, nothing is tapped, and the result is null unless an earlier
		// start is still queued.
		for (int position = 0; position < list.getCount(); position++)
		{
			if (key.equals(((Preference) list.getItemAtPosition(position)).getKey()))
			{
				list.performItemClick(null, position, position);
			}
		}

		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the preference's row and opens the list screen it started */
	static Clock1ListActivity openList(Clock1PreferenceActivity activity, String key)
	{
		return Robolectric.buildActivity(Clock1ListActivity.class, click(activity, key))
				.setup().get();
	}

	@Test
	public void startListsPreferencesAndIsCanceled()
	{
		Clock1PreferenceActivity activity = configure(7);

		// The show-second-hand key carries the widget id, here widget_7_show_second_hand, so each
		// widget keeps its own setting.
		for (String key : new String[] { "list_pack", "list_style", "widget_7_show_second_hand",
				"donate", "about", "more" })
		{
			assertNotNull(key, activity.findPreference(key));
		}
		// The result is already canceled with the widget id right after start, before any button
		// is pressed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void okUpdatesWidgetFromItsSettings() throws Exception
	{
		int appWidgetId = Launcher.bindWidget(context, Clock1AppWidgetProvider.class);
		Clock1PreferenceActivity activity = configure(appWidgetId);

		// Tapping the checkbox row flips show_second_hand from its default of true to false.
		click(activity, "widget_" + appWidgetId + "_show_second_hand");
		activity.findViewById(R.id.button_ok).performClick();

		assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("widget_" + appWidgetId + "_show_second_hand", true));
		// OK redraws the bound widget at once, so its hand is already INVISIBLE.
		assertEquals(View.INVISIBLE, shadowOf(AppWidgetManager.getInstance(context))
				.getViewFor(appWidgetId).findViewById(R.id.second_hand).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(appWidgetId, shadowOf(activity).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndBackTurnSecondHandOff() throws Exception
	{
		// Runs the same checks for the cancel button and for the back key, each time with a
		// freshly placed widget.
		for (boolean back : new boolean[] { false, true })
		{
			int appWidgetId = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);
			Clock1PreferenceActivity activity = configure(appWidgetId);

			if (back)
			{
				activity.onKeyDown(KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			else
			{
				activity.findViewById(R.id.button_cancel).performClick();
			}

			// Leaving without OK turns the widget's second hand off and cancels its alarm,
			// whichever way the screen was left.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("widget_" + appWidgetId + "_show_second_hand", true));
			assertEquals(0, Clock1AppWidgetProviderTest.getAlarms(context, appWidgetId).size());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void donateAboutAndMoreOpenTheirScreens()
	{
		Clock1PreferenceActivity activity = configure(7);

		// donate and about both open MainActivity.
		assertEquals(MainActivity.class.getName(),
				click(activity, "donate").getComponent().getClassName());
		assertEquals(MainActivity.class.getName(),
				click(activity, "about").getComponent().getClassName());
		// more starts nothing until a store app is installed; after that it searches the store by
		// publisher.
		assertNull(click(activity, "more"));

		Store.install(context);
		Intent more = click(activity, "more");
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:Sample+Studio", more.getDataString());
	}
}
