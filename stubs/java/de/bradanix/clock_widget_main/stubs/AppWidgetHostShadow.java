package de.bradanix.clock_widget_main.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the device's widget host where Robolectric leaves a gap:
 * updateAppWidget(ComponentName, RemoteViews) updates every widget bound to that provider, as
 * the device does. robolectric.properties registers it.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetHostShadow extends ShadowAppWidgetManager
{
	/**
	 * updateAppWidget
	 * 
	 * @param ComponentName provider
	 * @param RemoteViews views
	 */
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views)
	{
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
