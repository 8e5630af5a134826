package de.bradanix.clock_widget_main;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * The simple clock widget: Clock1, ClockWidget and Clock1AlarmReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest
{
	private Application context = RuntimeEnvironment.getApplication();

	@Test
	public void placeTickAndRemove() throws Exception
	{
		// Clock1 opens com.android.alarmclock.AlarmClock on click, so that activity has to be
		// resolvable first.
		installActivity(context, new ComponentName("com.android.alarmclock",
				"com.android.alarmclock.AlarmClock"), Intent.ACTION_MAIN);

		int appWidgetId = Launcher.placeWidget(context, Clock1.class);
		// A second widget keeps the shared alarm alive after the first one is removed.
		int other = Launcher.placeWidget(context, Clock1.class);

		View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId);
		assertEquals(R.id.clock1, view.getId());
		List<ShadowAlarmManager.ScheduledAlarm> alarms = Clock1AppWidgetProviderTest
				.getAlarms(context, 0);
		// Only one alarm is held, even with two widgets placed.
		assertEquals(1, alarms.size());
		assertEquals(1000, alarms.get(0).getIntervalMs());
		// The alarm is matched by its action, Clock1AlarmReceiver.INTENT, not by a target class.
		assertEquals(Clock1AlarmReceiver.INTENT,
				shadowOf(alarms.get(0).operation).getSavedIntent().getAction());

		view.performClick();
		Intent clock = shadowOf(context).getNextStartedActivity();
		assertEquals("com.android.alarmclock.AlarmClock", clock.getComponent().getClassName());

		int before = new Date().getSeconds();
		Launcher.fireAlarms(context);
		int after = new Date().getSeconds();
		ImageView hand = shadowOf(AppWidgetManager.getInstance(context))
				.getViewFor(appWidgetId).findViewById(R.id.clock1_second_hand);
		int shown = shadowOf(hand.getDrawable()).getCreatedFromResId();
		// The hand is compared against both bracketing seconds, so a tick that lands on a second
		// boundary still passes.
		assertTrue(shown == getSecondHand(before) || shown == getSecondHand(after));
		// Rebuilding the view from its RemoteViews shows that the click handler lives in the
		// RemoteViews, not only in the first view built.
		shadowOf(AppWidgetManager.getInstance(context))
				.reconstructWidgetViewAsIfPhoneWasRotated(appWidgetId);
		shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId).performClick();
		assertEquals("com.android.alarmclock.AlarmClock",
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		// Deleting the first widget keeps the shared alarm; deleting the last one cancels it.
		Launcher.send(context, Clock1.class, AppWidgetManager.ACTION_APPWIDGET_DELETED,
				appWidgetId);
		assertEquals(1, Clock1AppWidgetProviderTest.getAlarms(context, 0).size());
		Launcher.send(context, Clock1.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, other);
		assertEquals(0, Clock1AppWidgetProviderTest.getAlarms(context, 0).size());
	}

	/** Installs an activity that resolves the action, as the device's apps do */
	static void installActivity(Context context, ComponentName component, String action)
	{
		IntentFilter filter = new IntentFilter(action);

		// CATEGORY_DEFAULT is needed because an implicit startActivity only matches filters that
		// have it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private int getSecondHand(int seconds)
	{
		// getIdentifier gives 0 for a name that has no drawable.
		return context.getResources().getIdentifier("clock1_second_hand_" + seconds,
				"drawable", context.getPackageName());
	}
}
