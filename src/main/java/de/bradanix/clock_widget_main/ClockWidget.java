package de.bradanix.clock_widget_main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.List;

public class ClockWidget {
	/**
	 * Runs on every update. Reusing the same action and request code 0 yields the same
	 * PendingIntent, so the alarm is replaced rather than duplicated.
	 */
	public static void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String name) {

		/* variables */

		name=name.toLowerCase();
		String PACKAGE_NAME = context.getPackageName();
		Resources res = context.getResources();

		/* AlarmReceiver intent */
		// Create an Intent to broadcast to the AlarmReceiver
		Intent updateIntent = new Intent(PACKAGE_NAME + "."+name.toUpperCase() + "_ALARM_RECEIVER");

		// Create an PendingIntent that holds the broadcast Intent
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);

		// Setup periodic alarm every second
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so ticks only arrive while it is awake.
		alarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis(),
				1000, pendingUpdateIntent);

		/* Event handling */
		// Create an Intent to launch the clock app
		Intent intent = new Intent("android.intent.action.MAIN");

		// Check whether Alarm Clock or WorldTimer is available
		ComponentName alarmComponent = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
		intent.setComponent(alarmComponent);
		if (!isIntentAvailable(context, intent)) {
			ComponentName worldTimerComponent = new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl");
			intent.setComponent(worldTimerComponent);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Create a PendingIntent to launch the Activity
		PendingIntent clockPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		/* configure the view */

		RemoteViews view = new RemoteViews(PACKAGE_NAME, res.getIdentifier(name,"layout",PACKAGE_NAME));


		// Register an onClickListener on the widget view named like the layout
		view.setOnClickPendingIntent(res.getIdentifier(name,"id",PACKAGE_NAME), clockPendingIntent);
		// The layout and the click target are both looked up by the lowercased name, e.g.
		// "clock1". getIdentifier returns 0 when a resource is missing.
		appWidgetManager.updateAppWidget(appWidgetIds, view);
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (list.size()>0);
	}

	// update every second
	public static void onReceive(Context context, Intent intent, String layoutClass) {
		// The original case is kept for the provider class name below, while the lowercase form
		// names resources.
		String name=layoutClass.toLowerCase();
		String PACKAGE_NAME = context.getPackageName();
		Resources res = context.getResources();
		Date date = new Date();

		/* configure the view */

		ComponentName thisWidget = new ComponentName(PACKAGE_NAME, PACKAGE_NAME + "."+ layoutClass);
		RemoteViews view = new RemoteViews(PACKAGE_NAME, res.getIdentifier(name,"layout",PACKAGE_NAME));
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		/* Update widget */
		// Update seconds-hand
		view.setImageViewResource(res.getIdentifier(name+"_second_hand","id",PACKAGE_NAME), res.getIdentifier(name+"_second_hand_"+String.valueOf(date.getSeconds()),"drawable",PACKAGE_NAME));
		        
		// A partial update keeps the click handler that onUpdate set
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), view);

	}

	/**
	 * Rebuilds the exact action used in onUpdate so FLAG_NO_CREATE finds the existing
	 * PendingIntent, or returns null when there is none. One alarm serves all instances of this
	 * clock, so it is cancelled only when none of them is left.
	 */
	public static void onDeleted(Context context, int[] appWidgetIds, String name) {
		// Create an Intent to broadcast to the AlarmReceiver
		Intent updateIntent = new Intent(context.getPackageName() + "."+name.toUpperCase() + "_ALARM_RECEIVER");
		ComponentName thisWidget = new ComponentName(context.getPackageName(), context.getPackageName() + "."+ name);

		// Create an PendingIntent that holds the broadcast Intent
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_NO_CREATE);
		if (pendingUpdateIntent != null && AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget).length == 0) {

			// Cancel alarm if the pendingIntent still exists and no widget of this clock is left
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingUpdateIntent);
		}
	}
}
