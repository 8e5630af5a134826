/*
 * Tests the style list opened from the configure screen, with the sample plain pack installed
 * through PackInstaller. Choosing a row only checks it. The list's OK writes widget_<id>_pack and
 * widget_<id>_style to the default preferences and finishes, and the configure screen's OK then
 * redraws the widget from those values. Cancel, or OK with nothing chosen, writes nothing.
 */
package de.bradanix.clock_widget_main;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import de.bradanix.clock_widget_main.stubs.Launcher;
import de.bradanix.clock_widget_main.stubs.PackInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The style list: Clock1ListActivity opened from the configure screen's list_style row.
 */
@RunWith(RobolectricTestRunner.class)
public class Clock1ListActivityStyleTest
{
	/**
	 * Package of the sample pack; resources drawn from it are named with this prefix.
	 */
	private static final String PACK = "de.bradanix.clock_widget_pack_plain";

	private Application context = RuntimeEnvironment.getApplication();
	/**
	 * The default shared preferences, where the screens keep each widget's settings.
	 */
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

	private View getRow(Clock1ListActivity activity, int position)
	{
		ListView list = activity.getListView();

		// No recycled view is passed, so each call inflates a fresh row showing the current
		// checked state.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void chosenStyleIsSavedAndShown() throws Exception
	{
		PackInstaller.install(context, System.getProperty("pack.apk"));
		// The widget is bound but not yet updated, so the configure OK gives it its first view.
		int appWidgetId = Launcher.bindWidget(context, Clock1AppWidgetProvider.class);
		Clock1PreferenceActivity configure = Clock1PreferenceActivityTest.configure(appWidgetId);
		Clock1ListActivity activity = Clock1PreferenceActivityTest.openList(configure,
				"list_style");

		assertEquals(activity.getString(R.string.clock1_list_style_label), activity.getTitle());
		// The plain pack offers two styles, listed round first, then square.
		assertEquals(2, activity.getListView().getCount());
		String[] labels = { "Plain Round", "Plain Square" };
		for (int position = 0; position < 2; position++)
		{
			View row = getRow(activity, position);
			assertEquals(labels[position], ((CheckedTextView) row.findViewById(android.R.id.text1))
					.getText().toString());
			assertTrue(((ImageView) row.findViewById(android.R.id.icon1))
					.getDrawable() instanceof BitmapDrawable);
		}

		// Choosing position 1 checks Plain Square and leaves Plain Round unchecked, so only one
		// row is checked.
		activity.getListView().performItemClick(null, 1, 1);
		assertTrue(((CheckedTextView) getRow(activity, 1).findViewById(android.R.id.text1)).isChecked());
		assertFalse(((CheckedTextView) getRow(activity, 0).findViewById(android.R.id.text1)).isChecked());

		activity.findViewById(R.id.button_ok).performClick();
		assertTrue(activity.isFinishing());
		// The pack is saved by its short name, plain, not by its package name.
		assertEquals("plain", preferences.getString("widget_" + appWidgetId + "_pack", null));
		assertEquals("square", preferences.getString("widget_" + appWidgetId + "_style", null));

		int before = new Date().getSeconds();
		// Only the configure OK redraws the widget, now from the pack's layout and square hand;
		// the seconds on either side bracket the draw.
		configure.findViewById(R.id.button_ok).performClick();
		int after = new Date().getSeconds();
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId);
		assertEquals(PACK + ":id/layout", widget.getResources().getResourceName(widget.getId()));
		Clock1AppWidgetProviderTest.assertSecondHand(context, PACK, "square", widget, before, after);
	}

	@Test
	public void listWithoutChoiceOrPackSavesNothing() throws Exception
	{
		// Widget 7 is never bound, and with no pack installed yet the style list is empty.
		Clock1PreferenceActivity configure = Clock1PreferenceActivityTest.configure(7);
		Clock1ListActivity activity = Clock1PreferenceActivityTest.openList(configure,
				"list_style");
		assertEquals(0, activity.getListView().getCount());

		PackInstaller.install(context, System.getProperty("pack.apk"));
		// Both OK and cancel finish the list without saving a pack when no row was chosen.
		for (int button : new int[] { R.id.button_ok, R.id.button_cancel })
		{
			activity = Clock1PreferenceActivityTest.openList(configure, "list_style");
			activity.findViewById(button).performClick();
			assertTrue(activity.isFinishing());
			assertNull(preferences.getString("widget_7_pack", null));
		}

		// A chosen row followed by cancel still leaves the style unsaved.
		activity = Clock1PreferenceActivityTest.openList(configure, "list_style");
		activity.getListView().performItemClick(null, 0, 0);
		activity.findViewById(R.id.button_cancel).performClick();
		assertNull(preferences.getString("widget_7_style", null));
	}

	@Test
	public void savedStyleIsChecked() throws Exception
	{
		PackInstaller.install(context, System.getProperty("pack.apk"));
		// With plain and square already saved, the list should open with Plain Square checked.
		preferences.edit().putString("widget_7_pack", "plain").putString("widget_7_style", "square")
				.commit();

		Clock1ListActivity activity = Clock1PreferenceActivityTest.openList(
				Clock1PreferenceActivityTest.configure(7), "list_style");

		assertFalse(((CheckedTextView) getRow(activity, 0).findViewById(android.R.id.text1)).isChecked());
		assertTrue(((CheckedTextView) getRow(activity, 1).findViewById(android.R.id.text1)).isChecked());
	}
}
