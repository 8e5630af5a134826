/*
 * Runs the home-screen clock widget. For each widget it reads that widget's settings from the
 * default shared preferences and builds the layout from the chosen style pack, which is either
 * this app or an installed pack package. It makes a click open the device's clock app and then
 * pushes the views. When the second hand is shown, it sets a repeating one-second alarm that
 * broadcasts to Clock1BroadcastReceiver, which redraws through the same static helpers. Each
 * alarm's PendingIntent uses the widget id as its request code, so each widget's alarm can be
 * cancelled on its own when the widget is deleted or the second hand is turned off.
 */
package de.bradanix.clock_widget_main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation des AppWidgetProvider fuer die Uhr
 */
public class Clock1AppWidgetProvider extends AppWidgetProvider
{
	/**
	 * onUpdate
	 * 
	 * @param Context context
	 * @param AppWidgetManager appWidgetManager
	 * @param int[] appWidgetIds
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		for (int appWidgetId : appWidgetIds)
		{
			// Id 0 marks an invalid widget. In that case checkAppWidgetId calls abortBroadcast.
			checkAppWidgetId(appWidgetId);

			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * onDeleted
	 * 
	 * @param Context context
	 * @param int[] appWidgetIds
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (int appWidgetId : appWidgetIds)
		{
			checkAppWidgetId(appWidgetId);

			// Stops the deleted widget's per-second alarm so its receiver is no longer triggered.
			cancelAlarmIntent(context, appWidgetId);
		}
	}

	/**
	 * checkAppWidgetId
	 * 
	 * @param int appWidgetId
	 */
	private void checkAppWidgetId(int appWidgetId)
	{
		/**
		 * appWidgetId = 0 wenn kein gueltiger Widget gefunden wurde
		 */
		if (appWidgetId == 0)
		{
			abortBroadcast();
		}
	}

	/**
	 * updateAppWidget
	 * 
	 * @param Context context
	 * @param AppWidgetManager appWidgetManager
	 * @param int appWidgetId
	 */
	protected static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// The map holds string values under the keys pack, style and show_second_hand.
		// getWidgetRemoteViews may rewrite pack and style in this same map, so the second-hand
		// step below sees the fallback values as well.
		HashMap<String, String> preferences = getPreferences(context,
				appWidgetId);

		/**
		 * AppWidgetserzeugen
		 */
		RemoteViews clockWidget = getWidgetRemoteViews(context, appWidgetId,
				preferences);

		// = Sekundenzeiger des AppWidgets ===================================
		String showSecondHand = preferences.get("show_second_hand");

		if (Boolean.valueOf(showSecondHand))
		{
			/**
			 * Intent und AlarmManager erzeugen, der den
			 * Clock1BroadcastReceiver jede Sekunde aufruft
			 */
			Intent broadcastReceiver = new Intent(context,
					Clock1BroadcastReceiver.class);
			// Clock1BroadcastReceiver reads this extra to know which widget to redraw; without it
			// the receiver gets 0 and aborts.
			broadcastReceiver.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Using the widget id as the request code gives one PendingIntent per widget. A repeat
			// update for the same widget matches the existing PendingIntent, and setRepeating
			// replaces an alarm already set for an equal PendingIntent instead of adding a second
			// one.
			PendingIntent broadcast = PendingIntent.getBroadcast(context,
					appWidgetId, broadcastReceiver, 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The first tick comes one second from now, then one every 1000 ms. RTC does not wake
			// a sleeping device; the alarm goes off once it wakes.
			alarmManager.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + 1000, 1000, broadcast);
		}

		// Sekundenzeiger setzen
		clockWidget = setSecondHandImageViewResource(context, appWidgetId,
				clockWidget, preferences);

		// Replaces the widget's whole view set, including the click target and the second-hand
		// image.
		appWidgetManager.updateAppWidget(appWidgetId, clockWidget);
	}

	/**
	 * cancelAlarmIntent
	 * 
	 * @param Context context
	 * @param int appWidgetId
	 */
	protected static void cancelAlarmIntent(Context context, int appWidgetId)
	{
		Intent broadcastReceiver = new Intent(context,
				Clock1BroadcastReceiver.class);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The Intent must match the one built in updateAppWidget: same component and request code.
		// Extras take no part in matching, so leaving out the widget id still finds it.
		// FLAG_NO_CREATE yields null when no such PendingIntent exists, so nothing is created just
		// to be cancelled.
		PendingIntent broadcast = PendingIntent.getBroadcast(context,
				appWidgetId, broadcastReceiver,
				PendingIntent.FLAG_NO_CREATE);

		if (broadcast != null)
		{
			alarmManager.cancel(broadcast);
		}
	}

	/**
	 * getPreferences
	 * 
	 * @param Context context
	 * @param int appWidgetId
	 * 
	 * @return HashMap preferences
	 */
	protected static HashMap<String, String> getPreferences(Context context,
			int appWidgetId)
	{
		// Defaults are this app's own package, style "clock1" and the second hand shown. Keys
		// carry the widget id; for widget 7 the style key is "widget_7_style".
		String packageName = context.getPackageName();
		HashMap<String, String> preferences = new HashMap<String, String>();
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String pack = defaultSharedPreferences.getString("widget_"
				+ appWidgetId + "_pack", packageName);
		String style = defaultSharedPreferences.getString("widget_"
				+ appWidgetId + "_style", "clock1");
		boolean showSecondHand = defaultSharedPreferences.getBoolean("widget_"
				+ appWidgetId + "_show_second_hand", true);

		// Only foreign packs get the prefix. For example, a stored "abc" becomes
		// "de.bradanix.clock_widget_pack_abc".
		if ( ! pack.equals(packageName) )
		{
			pack = "de.bradanix.clock_widget_pack_" + pack;
		}

		// Every value is stored as a string, so show_second_hand becomes "true" or "false" and
		// callers read it back with Boolean.valueOf.
		preferences.put("pack", pack);
		preferences.put("style", style);
		preferences.put("show_second_hand", String.valueOf(showSecondHand));

		return preferences;
	}

	/**
	 * Builds the widget from the layout named "<style>_widget" in the pack's resources; style
	 * "clock1" gives layout "clock1_widget". A click on the view with id "layout" opens the clock
	 * app. If the pack cannot be found, the map is reset to this app's package and style "clock1",
	 * and the method calls itself again. This app is installed, so that retry does not hit the
	 * same exception.
	 */
	protected static RemoteViews getWidgetRemoteViews(Context context,
			int appWidgetId, HashMap<String, String> preferences)
	{
		RemoteViews clockWidget = null;

		try
		{
			String pack = preferences.get("pack");
			Resources resources = context.getPackageManager()
					.getResourcesForApplication(pack);
			String style = preferences.get("style");

			clockWidget = new RemoteViews(pack, resources.getIdentifier(style
					+ "_widget", "layout", pack));

			// = Öffnet Uhrzeit-App. (Click-Event) ===============================
			PendingIntent alarmClockActivity = getClockActivity(context,
					appWidgetId);

			// The click PendingIntent uses the widget id as its request code, so each widget keeps
			// its own.
			clockWidget.setOnClickPendingIntent(
					resources.getIdentifier("layout", "id", pack),
					alarmClockActivity);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The pack is no longer installed: the widget falls back to this app's default style,
			// and the caller's second hand follows it through the same preferences.
			preferences.put("pack", context.getPackageName());
			preferences.put("style", "clock1");
			clockWidget = getWidgetRemoteViews(context, appWidgetId, preferences);
		}

		// Returns the views from the first successful attempt, or from the fallback call.
		return clockWidget;
	}

	/**
	 * setSecondHandImageViewResource
	 * 
	 * @param Context context
	 * @param int appWidgetId
	 * @param RemoteViews clockWidget
	 * @param HashMap preferences
	 * 
	 * @return RemoteViews clockWidget
	 */
	protected static RemoteViews setSecondHandImageViewResource(Context context,
			int appWidgetId, RemoteViews clockWidget,
			HashMap<String, String> preferences)
	{
		try
		{
			String pack = preferences.get("pack");
			Resources resources = context.getPackageManager()
					.getResourcesForApplication(pack);

			// The second-hand view has the id "second_hand" in every pack layout used here.
			int viewId = resources.getIdentifier("second_hand", "id", pack);

			String showSecondHand = preferences.get("show_second_hand");

			// When the hand is off, the widget's alarm is cancelled and the hand is hidden. So a
			// tick that arrives after the setting is switched off also stops further ticks.
			if (Boolean.valueOf(showSecondHand))
			{
				// Date.getSeconds gives 0 to 59, and each value picks its own drawable. For style
				// "clock1" at second 42 the drawable is "clock1_second_hand_42".
				int seconds = new Date().getSeconds();

				String style = preferences.get("style");
				int srcId = resources.getIdentifier(style + "_second_hand_"
						+ seconds, "drawable", pack);

				clockWidget.setImageViewResource(viewId, srcId);
			}
			else
			{
				// = AlarmManager deaktivieren =======================================
				cancelAlarmIntent(context, appWidgetId);
				// Sekundenzeiger ausblenden
				clockWidget.setViewVisibility(viewId, View.INVISIBLE);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// TODO Fehlerbehandlung bei nicht auffindbarem Paket
			// bzw. Resource
		}

		// If the pack lookup throws, the views are returned without second-hand changes.
		return clockWidget;
	}

	/**
	 * getClockActivity
	 * 
	 * @param Context context
	 * @param int requestCode
	 * 
	 * @return PendingIntent
	 */
	private static PendingIntent getClockActivity(Context context,
			int requestCode)
	{
		// Starts a MAIN intent with an explicit component and tries a fixed list of known clock
		// activities. It moves to the next one only while the current one does not resolve. If
		// none resolve, the last candidate stays set.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.setComponent(new ComponentName("com.android.deskclock",
				"com.android.deskclock.AlarmClock"));

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName("com.android.deskclock",
					"com.android.deskclock.DeskClock"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName("com.android.alarmclock",
					"com.android.alarmclock.AlarmClock"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName(
					"com.google.android.deskclock",
					"com.android.deskclock.DeskClock"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName(
					"com.motorola.blur.alarmclock",
					"com.motorola.blur.alarmclock.AlarmClock"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName("com.htc.android.worldclock",
					"com.htc.android.worldclock.WorldClockTabControl"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName(
					"com.sonyericsson.organizer",
					"com.sonyericsson.organizer.Organizer_WorldClock"));
		}

		if (!existsIntentReceiver(context, intent))
		{
			intent.setComponent(new ComponentName(
					"com.sec.android.app.clockpackage",
					"com.sec.android.app.clockpackage.ClockPackage"));
		}

		// The widget id passed in as requestCode keeps one click PendingIntent per widget.
		PendingIntent activity = PendingIntent.getActivity(context, requestCode,
				intent, 0);

		return activity;
	}

	/**
	 * existsIntentReceiver
	 * 
	 * @param context
	 * @param intent
	 * @return boolean
	 */
	private static boolean existsIntentReceiver(Context context, Intent intent)
	{
		final PackageManager packageManager = context.getPackageManager();

		// Returns true when at least one activity matching the explicit component resolves with
		// the default category.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}
}
