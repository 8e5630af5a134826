/*
 * Widget provider that forwards update and delete events to ClockWidget under the name "Clock1".
 */
package de.bradanix.clock_widget_main;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class Clock1  extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ClockWidget.onUpdate(context, appWidgetManager, appWidgetIds, "Clock1");	
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// The name must match this class name, since ClockWidget builds the provider component
		// from it.
		ClockWidget.onDeleted(context, appWidgetIds,  "Clock1");
	}

}
