/*
 * Unlike a device, which delivers broadcasts later, send calls onReceive on a new provider itself
 * and then idles the main looper.
 */
package de.bradanix.clock_widget_main.stubs;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the home screen and the device's part around a widget: it binds a widget id to
 * a provider through AppWidgetManager, hands the provider its update and delete broadcasts and
 * fires the alarms that AlarmManager holds. Each broadcast goes to a new instance of the
 * provider, as the device does for a receiver of the manifest (Robolectric's sendBroadcast
 * would hand an explicit broadcast to every receiver of its action too).
 */
public final class Launcher
{
	private static int nextAppWidgetId = 1;

	private Launcher()
	{
	}

	/**
	 * Binds a new widget id to the provider.
	 * 
	 * @param Context context
	 * @param Class provider
	 * 
	 * @return int the widget id
	 */
	public static int bindWidget(Context context,
			Class<? extends AppWidgetProvider> provider)
	{
		// Ids come from a plain counter starting at 1, not from a widget host.
		int appWidgetId = nextAppWidgetId++;

		shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(
				appWidgetId, new ComponentName(context, provider));

		return appWidgetId;
	}

	/**
	 * Hands the provider the broadcast ACTION_APPWIDGET_UPDATE or ACTION_APPWIDGET_DELETED for
	 * one widget. A deleted widget is unbound first, as the device does.
	 * 
	 * @param Context context
	 * @param Class provider
	 * @param String action
	 * @param int appWidgetId
	 */
	public static void send(Context context,
			Class<? extends AppWidgetProvider> provider, String action,
			int appWidgetId) throws ReflectiveOperationException
	{
		Intent intent = new Intent(action).setClass(context, provider);

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(AppWidgetManager
					.getInstance(context)), "widgetInfos").remove(appWidgetId);
		}

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		provider.getDeclaredConstructor().newInstance().onReceive(context, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Binds a new widget id to the provider and sends it the update, as a launcher places a
	 * widget.
	 * 
	 * @param Context context
	 * @param Class provider
	 * 
	 * @return int the widget id
	 */
	public static int placeWidget(Context context,
			Class<? extends AppWidgetProvider> provider)
			throws ReflectiveOperationException
	{
		int appWidgetId = bindWidget(context, provider);

		send(context, provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, appWidgetId);

		return appWidgetId;
	}

	/**
	 * Fires every alarm that AlarmManager holds once, as the device does when they are due.
	 * 
	 * @param Context context
	 */
	public static void fireAlarms(Context context)
	{
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE));

		// Fires every held alarm once per call, whatever its trigger time; a device fires
		// repeating alarms by itself at each interval.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms())
		{
			alarmManager.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
