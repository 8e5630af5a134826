/*
 * Runs the whole app in one Robolectric test and borrows the other tests' helpers to do it.
 * configure and openList from Clock1PreferenceActivityTest tap rows and build the screens those
 * rows start, and await from Clock1ListActivityPackTest waits for the pack list. show prints an
 * activity and hands it back, list prints a list screen's rows, and describe reads a widget's host
 * view. The packs server has to be running before the pack list opens, because that screen loads
 * from it, and it is stopped at the end.
 */
package de.bradanix.clock_widget_main;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import de.bradanix.clock_widget_main.stubs.Launcher;
import de.bradanix.clock_widget_main.stubs.PackInstaller;
import de.bradanix.clock_widget_main.stubs.PacksServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the README's start command runs it: the device has the
 * stand-in style pack and the stand-in packs server (serving -Dpacks.folder); the launcher
 * shows the main screen and places one Clock1 widget and one Clock1AppWidgetProvider widget,
 * whose configure screen chooses the pack's first style; then the device fires the alarms for
 * a few seconds. It prints the screens opened and, after each tick, each widget's layout and
 * second hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetStart
{
	private Application context = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception
	{
		// Both paths come from system properties that the start command sets; new File throws
		// NullPointerException if packs.folder is missing.
		PackInstaller.install(context, System.getProperty("pack.apk"));
		PacksServer server = new PacksServer(new File(System.getProperty("packs.folder")));
		server.useAsProxy();

		// The launch intent is the one a launcher uses, so MainActivity opens as it does from the
		// home screen; setup drives it through create, start and resume.
		show(Robolectric.buildActivity(MainActivity.class, context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName())).setup().get());

		// Clock1 is placed, meaning it is bound and sent its update. The provider widget is only
		// bound, because its first view comes from the configure screen's OK.
		int clock1 = Launcher.placeWidget(context, Clock1.class);
		int clock1Widget = Launcher.bindWidget(context, Clock1AppWidgetProvider.class);
		Clock1PreferenceActivity configure = show(Clock1PreferenceActivityTest
				.configure(clock1Widget));

		Clock1ListActivity packs = show(Clock1PreferenceActivityTest.openList(configure,
				"list_pack"));
		// The pack list loads from the server in the background; await keeps idling the main
		// looper until at least one row has arrived, or fails after about ten seconds.
		Clock1ListActivityPackTest.await(() -> packs.getListView().getCount() > 0);
		list(packs);
		Clock1ListActivity styles = show(Clock1PreferenceActivityTest.openList(configure,
				"list_style"));
		list(styles);
		// Tapping row 0 checks the first style. The list's OK then saves pack and style, and only
		// after that does the configure OK draw the widget from them; in the other order the
		// widget would be drawn from the old settings.
		styles.getListView().performItemClick(null, 0, 0);
		styles.findViewById(R.id.button_ok).performClick();
		configure.findViewById(R.id.button_ok).performClick();

		// Each tick first waits a second so the clock has moved on, then fires every held alarm
		// once, which redraws both widgets' second hands.
		for (int tick = 1; tick <= 3; tick++)
		{
			Thread.sleep(1000);
			Launcher.fireAlarms(context);
			// Clock1 has a fixed hand id in the app. For the provider widget, 0 makes describe
			// look up second_hand in the package of its current layout, which is the pack's once a
			// pack style has been chosen.
			System.out.println("tick " + tick + ": Clock1 " + describe(clock1, R.id.clock1_second_hand)
					+ "; Clock1AppWidgetProvider " + describe(clock1Widget, 0));
		}
		server.stop();
	}

	/**
	 * Returns its argument unchanged, so a call can wrap the activity it prints.
	 */
	private <T extends Activity> T show(T activity)
	{
		System.out.println("screen " + activity.getClass().getSimpleName() + ": "
				+ activity.getTitle());

		return activity;
	}

	private void list(Clock1ListActivity activity)
	{
		ListView list = activity.getListView();

		for (int position = 0; position < list.getCount(); position++)
		{
			// getView gets no recycled view, so each row is inflated fresh just to read its text
			// and checked state; text1 must be a CheckedTextView, or the inserted cast throws
			// ClassCastException.
			CheckedTextView text = list.getAdapter().getView(position, null, list)
					.findViewById(android.R.id.text1);
			System.out.println("  " + text.getText() + (text.isChecked() ? " (checked)" : ""));
		}
	}

	/** The widget's layout and second hand, by resource name */
	private String describe(int appWidgetId, int handId)
	{
		// Robolectric's AppWidgetManager shadow holds the view it built for the widget from its
		// last RemoteViews.
		View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId);
		// The layout resource id comes from the tag under widget_frame; if no tag is there,
		// unboxing the null throws NullPointerException.
		int layout = (Integer) widget.getTag(com.android.internal.R.id.widget_frame);
		// With handId 0, second_hand is looked up by name in the layout's own package. For
		// example, a layout from de.bradanix.clock_widget_pack_plain gives that pack's second_hand
		// id.
		ImageView hand = widget.findViewById(handId != 0 ? handId : widget.getResources()
				.getIdentifier("second_hand", "id", widget.getResources().getResourcePackageName(layout)));

		// The hand is named by the drawable resource it was created from, such as
		// clock1_second_hand_42; a hand without a drawable prints none.
		return "layout " + widget.getResources().getResourceName(layout) + ", second hand "
				+ (hand.getDrawable() == null ? "none" : widget.getResources().getResourceEntryName(
						shadowOf(hand.getDrawable()).getCreatedFromResId()));
	}
}
