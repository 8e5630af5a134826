/*
 * Handles each per-second alarm broadcast by redrawing one widget. It reads the widget id from the
 * extra and rebuilds the views through Clock1AppWidgetProvider's static helpers, in the same order
 * as the provider's update: preferences, then layout, then second hand. It then pushes the result.
 * If the second hand has been turned off, setSecondHandImageViewResource cancels this widget's
 * alarm, so the ticks stop.
 */
package de.bradanix.clock_widget_main;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.HashMap;

/**
 * Implementation eines BroadcastReceiver, der den Sekundenzeiger aktualisiert
 */
public class Clock1BroadcastReceiver extends BroadcastReceiver
{
	public static String INTENT = "de.bradanix.clock_widget_main.ACTION_TICK";

	/**
	 * onReceive
	 * 
	 * @param Context context
	 * @param Intent intent
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int appWidgetId = getAppWidgetId(intent);
		// The layout is rebuilt on every tick because updateAppWidget replaces the whole view set.
		// A RemoteViews holding only the hand would drop the rest of the widget.
		HashMap<String, String> preferences = Clock1AppWidgetProvider
				.getPreferences(context, appWidgetId);
		/**
		 * AppWidgetserzeugen
		 */
		RemoteViews clockWidget = Clock1AppWidgetProvider.getWidgetRemoteViews(
				context, appWidgetId, preferences);

		// Sekundenzeiger setzen
		clockWidget = Clock1AppWidgetProvider.setSecondHandImageViewResource(
				context, appWidgetId, clockWidget, preferences);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Gets the manager on its own here, since a broadcast receiver is not handed one.
		appWidgetManager.updateAppWidget(appWidgetId, clockWidget);
	}

	/**
	 * getAppWidgetId
	 * 
	 * @param Intent intent
	 * 
	 * @return int
	 */
	private int getAppWidgetId(Intent intent)
	{
		int appWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		// 0 is the default used when the extra is missing; the broadcast is then aborted.
		if (appWidgetId == 0)
		{
			abortBroadcast();
		}

		return appWidgetId;
	}
}
