/*
 * Receives the repeating alarm broadcast and hands it to ClockWidget, which redraws the Clock1
 * second hand.
 */
package de.bradanix.clock_widget_main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Clock1AlarmReceiver extends BroadcastReceiver {
	
	public static final String INTENT  = Clock1.class.getPackage().getName()+".CLOCK1_ALARM_RECEIVER";

	@Override
	public void onReceive(Context context, Intent intent) {
		// ClockWidget lower-cases this name to find the layout and drawables.
		ClockWidget.onReceive(context, intent, "Clock1");
	}

}
