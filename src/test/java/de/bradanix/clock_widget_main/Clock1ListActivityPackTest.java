package de.bradanix.clock_widget_main;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import de.bradanix.clock_widget_main.stubs.PackInstaller;
import de.bradanix.clock_widget_main.stubs.PacksServer;
import de.bradanix.clock_widget_main.stubs.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pack list: Clock1ListActivity opened from the configure screen's list_pack row, with the
 * stand-in packs server serving its sample folder.
 */
@RunWith(RobolectricTestRunner.class)
public class Clock1ListActivityPackTest
{
	private Application context = RuntimeEnvironment.getApplication();
	/**
	 * Reassigned inside failedOrCancelledLoadLeavesEmptyList, so stopServer always stops the
	 * newest server.
	 */
	private PacksServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new PacksServer(new File(System.getProperty("packs.folder")));
		server.useAsProxy();
	}

	@After
	public void stopServer()
	{
		server.stop();
		// Clearing these JVM-wide proxy settings keeps them from reaching later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the condition holds, for ten seconds at most */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// At most 200 rounds of a 50 ms sleep followed by a looper idle, about ten seconds; the
		// idle runs whatever the background load has posted, and the final assertTrue fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void listsPacksFromServer() throws Exception
	{
		// The installed pack.apk is the plain pack, so row 1, Plain, should be checked and row 0,
		// Night & Day, should not.
		PackInstaller.install(context, System.getProperty("pack.apk"));
		Clock1ListActivity activity = Clock1PreferenceActivityTest.openList(
				Clock1PreferenceActivityTest.configure(7), "list_pack");
		// The latest dialog is taken right after opening, while the load is still running.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);

		ListView list = activity.getListView();
		await(() -> list.getCount() == 2 && !dialog.isShowing());
		String[] labels = { "Night & Day", "Plain" };
		for (int position = 0; position < 2; position++)
		{
			View row = list.getAdapter().getView(position, null, list);
			CheckedTextView text = row.findViewById(android.R.id.text1);
			ImageView image = row.findViewById(android.R.id.icon1);
			assertEquals(labels[position], text.getText().toString());
			assertEquals(position == 1, text.isChecked());
			// Row icons may arrive after the text, so each icon is awaited on its own.
			await(() -> image.getDrawable() != null);
		}

		// Without a store app the tap starts nothing; once Store is installed, the same tap opens
		// the night pack's market page.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		Store.install(context);
		list.performItemClick(null, 0, 0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=de.bradanix.clock_widget_pack_night",
				store.getDataString());
	}

	@Test
	public void failedOrCancelledLoadLeavesEmptyList() throws Exception
	{
		// With the server stopped the load fails, the dialog closes and the list stays empty.
		server.stop();
		Clock1ListActivity activity = Clock1PreferenceActivityTest.openList(
				Clock1PreferenceActivityTest.configure(7), "list_pack");
		Dialog dialog = ShadowDialog.getLatestDialog();
		await(() -> !dialog.isShowing());
		assertEquals(0, activity.getListView().getCount());

		server = new PacksServer(new File(System.getProperty("packs.folder")));
		server.useAsProxy();
		activity = Clock1PreferenceActivityTest.openList(
				Clock1PreferenceActivityTest.configure(7), "list_pack");
		// Dialog.cancel hands its cancel handling to the main looper, so idle has to run before
		// the list screen is seen finishing.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
