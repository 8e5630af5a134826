package de.bradanix.clock_widget_main;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import de.bradanix.clock_widget_main.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configurable clock widget: Clock1AppWidgetProvider and Clock1BroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class Clock1AppWidgetProviderTest
{
	private Application context = RuntimeEnvironment.getApplication();

	/** The alarms that AlarmManager holds for the widget */
	static List<ShadowAlarmManager.ScheduledAlarm> getAlarms(Context context, int appWidgetId)
	{
		// Alarms are told apart by their PendingIntent request code, and these tests expect the
		// provider to use the widget id as that code; ClockWidgetTest passes 0 to get Clock1's
		// shared alarm.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();

		alarms.removeIf(alarm -> shadowOf(alarm.operation).getRequestCode() != appWidgetId);

		return alarms;
	}

	/** Asserts that the widget shows the second hand of the seconds before or after */
	static void assertSecondHand(Context context, String pack, String style,
			View widget, int before, int after) throws Exception
	{
		// The resources are reached by package name, so pack may be the app itself or an installed
		// style pack; getResourcesForApplication throws NameNotFoundException for a package that
		// is not installed.
		Resources resources = context.getPackageManager()
				.getResourcesForApplication(pack);
		ImageView hand = widget.findViewById(resources.getIdentifier("second_hand", "id", pack));
		// getCreatedFromResId names the drawable the hand was set from. With style clock1, before
		// 41 and after 42, either clock1_second_hand_41 or clock1_second_hand_42 passes; across a
		// minute, 59 and 0 are both still covered.
		int shown = shadowOf(hand.getDrawable()).getCreatedFromResId();

		assertTrue(shown == resources.getIdentifier(style + "_second_hand_" + before, "drawable", pack)
				|| shown == resources.getIdentifier(style + "_second_hand_" + after, "drawable", pack));
	}

	private View getWidget(int appWidgetId)
	{
		return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId);
	}

	@Test
	public void placeShowsDefaultStyleAndSetsAlarm() throws Exception
	{
		// The click on the widget must resolve to a clock app, so a desk clock activity is
		// registered first.
		ClockWidgetTest.installActivity(context, new ComponentName("com.android.deskclock",
				"com.android.deskclock.DeskClock"), Intent.ACTION_MAIN);

		// The seconds before and after placing bracket the moment the provider drew the hand.
		int before = new Date().getSeconds();
		int appWidgetId = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);
		int after = new Date().getSeconds();

		// With no pack chosen, the widget's root is the app's own layout, id layout.
		assertEquals(R.id.layout, getWidget(appWidgetId).getId());
		assertSecondHand(context, context.getPackageName(), "clock1", getWidget(appWidgetId),
				before, after);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = getAlarms(context, appWidgetId);
		assertEquals(1, alarms.size());
		// One repeating alarm every 1000 ms, aimed at Clock1BroadcastReceiver and carrying the
		// widget id as an extra.
		assertEquals(1000, alarms.get(0).getIntervalMs());
		Intent tick = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(Clock1BroadcastReceiver.class.getName(), tick.getComponent().getClassName());
		assertEquals(appWidgetId, tick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		getWidget(appWidgetId).performClick();
		assertEquals("com.android.deskclock.DeskClock",
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tickRedrawsTheWidget() throws Exception
	{
		int appWidgetId = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);
		((ImageView) getWidget(appWidgetId).findViewById(R.id.second_hand)).setImageDrawable(null);

		// The hand was cleared just above, so the assertion can pass only if the fired alarm drew
		// it again.
		int before = new Date().getSeconds();
		Launcher.fireAlarms(context);
		int after = new Date().getSeconds();

		assertSecondHand(context, context.getPackageName(), "clock1", getWidget(appWidgetId),
				before, after);

		// The chosen pack is no longer installed
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("widget_" + appWidgetId + "_pack", "gone").commit();
		((ImageView) getWidget(appWidgetId).findViewById(R.id.second_hand)).setImageDrawable(null);
		before = new Date().getSeconds();
		Launcher.fireAlarms(context);
		after = new Date().getSeconds();
		// A pack that cannot be found makes the tick fall back to the app's own layout and clock1
		// style rather than fail.
		assertEquals(R.id.layout, getWidget(appWidgetId).getId());
		assertSecondHand(context, context.getPackageName(), "clock1", getWidget(appWidgetId),
				before, after);
	}

	@Test
	public void secondHandOffHidesItAndCancelsAlarm() throws Exception
	{
		int appWidgetId = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);
		// The setting is written straight to preferences, so it is the update broadcast sent next
		// that applies it.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("widget_" + appWidgetId + "_show_second_hand", false).commit();

		Launcher.send(context, Clock1AppWidgetProvider.class,
				AppWidgetManager.ACTION_APPWIDGET_UPDATE, appWidgetId);

		// INVISIBLE rather than GONE, so the hidden hand keeps its place in the layout.
		assertEquals(View.INVISIBLE,
				getWidget(appWidgetId).findViewById(R.id.second_hand).getVisibility());
		assertEquals(0, getAlarms(context, appWidgetId).size());
	}

	@Test
	public void removeCancelsOnlyThatWidgetsAlarm() throws Exception
	{
		// Two widgets of the same provider each hold their own alarm, and deleting one must leave
		// the other's in place.
		int removed = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);
		int kept = Launcher.placeWidget(context, Clock1AppWidgetProvider.class);

		Launcher.send(context, Clock1AppWidgetProvider.class,
				AppWidgetManager.ACTION_APPWIDGET_DELETED, removed);

		assertEquals(0, getAlarms(context, removed).size());
		assertEquals(1, getAlarms(context, kept).size());
	}
}
