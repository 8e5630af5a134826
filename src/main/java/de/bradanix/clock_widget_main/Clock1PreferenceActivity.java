/*
 * Configuration screen for one clock app widget, bound to the widget id carried by the launching
 * intent. It presets a canceled result, then rebinds the second-hand checkbox to a per-widget
 * preference key so each widget keeps its own setting. OK redraws the widget through
 * Clock1AppWidgetProvider and returns RESULT_OK. Cancel and Back reset that key to false and
 * cancel the widget's alarm before finishing. Preference clicks open the list screen, the main
 * activity or a market search.
 */
package de.bradanix.clock_widget_main;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.List;

/** PreferenceActivity */
public class Clock1PreferenceActivity extends PreferenceActivity {
	
	/** Preferences on preference click callback */
	private Preference.OnPreferenceClickListener onPreferenceClickListener =
		new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Context context = getApplicationContext();
				// These keys open Clock1ListActivity with the widget id and the clicked key, so
				// the list screen knows which widget and which setting it edits.
				if (preference.getKey().equals("list_pack")
						|| preference.getKey().equals("list_style")
						|| preference.getKey().equals("list_click_activity")) {
					// The id is read again from the launching intent on each use rather than kept
					// in a field.
					int appWidgetId = getAppWidgetId(getIntent());
					Intent listActivity = new Intent(context, Clock1ListActivity.class);
					listActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					listActivity.putExtra("preferenceKey", preference.getKey());
					startActivity(listActivity);
				}
				if (preference.getKey().equals("donate")
						|| preference.getKey().equals("about"))
					startActivity(new Intent(context, MainActivity.class));
				if (preference.getKey().equals("more")) {
					Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// The market scheme only resolves where a store app handles it, so the intent
					// is checked first and the click does nothing otherwise.
					if (existsIntentReceiver(context, intent))
						startActivity(intent);
				}
				// Returning true marks every click as handled, whichever branch ran.
				return true;
			}
		};
		
	/** onClick callback */
	private View.OnClickListener onClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getApplicationContext();
				int appWidgetId = getAppWidgetId(getIntent());
				// The widget is redrawn before the result is set, so it already shows the chosen
				// preferences when the host keeps it.
				if (view.getId() == R.id.button_ok) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					Clock1AppWidgetProvider.updateAppWidget(context, appWidgetManager,
						appWidgetId);
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					setResult(RESULT_OK, resultValue);
				}
				if (view.getId() == R.id.button_cancel)
					cancelConfigureAppWidget();
				// Runs for both buttons, so OK and Cancel both close the screen.
				finish();
			}
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int appWidgetId = getAppWidgetId(getIntent());

		// Return "canceled" in case the user leaves with "Back"
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The host treats the widget as not configured unless OK later replaces this result with
		// RESULT_OK.
		setResult(RESULT_CANCELED, resultValue);
		
		// Build the UI
		setContentView(R.layout.clock1_preference);
		addPreferencesFromResource(R.xml.clock1_preference);
		
		// Set the on preference click listeners
		findPreference("list_pack").setOnPreferenceClickListener(
			onPreferenceClickListener);
		findPreference("list_style").setOnPreferenceClickListener(
			onPreferenceClickListener);
		findPreference("donate").setOnPreferenceClickListener(
			onPreferenceClickListener);
		findPreference("about").setOnPreferenceClickListener(
			onPreferenceClickListener);
		findPreference("more").setOnPreferenceClickListener(
			onPreferenceClickListener);
		// The checkbox is stored under a per-widget key, e.g. id 7 gives
		// "widget_7_show_second_hand". Any later lookup must use the renamed key. Checking it
		// persists true, which cancelConfigureAppWidget reverses.
		findPreference("show_second_hand")
			.setKey("widget_"+appWidgetId+"_show_second_hand");
		((CheckBoxPreference) findPreference("widget_"+appWidgetId+"_show_second_hand"))
			.setChecked(true);
		
		// Find the buttons
		Button
			ok = (Button) findViewById(R.id.button_ok),
			cancel = (Button) findViewById(R.id.button_cancel);
		
		// Bind the action for the ok and cancel buttons
		ok.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// Only the first Back press cancels the setup; repeats from a held key and all other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancelConfigureAppWidget();
			finish();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode , event);
		}
		return returnValue;
	}
	
	/** Returns the shipped AppWidgetId from intent */
	private int getAppWidgetId(Intent intent) {
		// A missing extra leaves INVALID_APPWIDGET_ID. finish() is then requested, but the invalid
		// id is still returned and callers go on using it.
		int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
			appWidgetId);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		return appWidgetId;
	}
	
	/** Resets the appWidget preferences and cancels its alarm intent */
	private void cancelConfigureAppWidget() {
		Context context = getApplicationContext();
		int appWidgetId = getAppWidgetId(getIntent());
		SharedPreferences defaultSharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		// Writing false undoes the true stored in onCreate. commit() writes synchronously before
		// the widget's alarm is cancelled.
		editor.putBoolean("widget_"+appWidgetId+"_show_second_hand", false);
		editor.commit();
		Clock1AppWidgetProvider.cancelAlarmIntent(context, appWidgetId);
	}
	
	/** Checks if a specific intent has receiver */
	private static boolean existsIntentReceiver(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept an implicit launch, which is what
		// startActivity needs.
		List<ResolveInfo> list = packageManager.queryIntentActivities(
			intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
}
