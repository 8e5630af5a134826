/*
 * Reapplies views directly onto held widget views; the real manager sends them to the host.
 */
package de.bradanix.clock_widget_main.stubs;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the device's widget host where Robolectric leaves a gap:
 * partiallyUpdateAppWidget(int[], RemoteViews) applies the views to each widget's current view
 * and keeps the rest, as the device does. robolectric.properties registers it.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetHostShadow extends ShadowAppWidgetManager
{
	/**
	 * partiallyUpdateAppWidget
	 * 
	 * @param int[] appWidgetIds
	 * @param RemoteViews views
	 */
	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views)
	{
		for (int appWidgetId : appWidgetIds)
		{
			View view = getViewFor(appWidgetId);

			views.reapply(view.getContext(), view);
		}
	}
}
