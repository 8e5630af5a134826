/*
 * Shows one list screen in one of two modes, picked by the "preferenceKey" intent extra. In
 * "list_pack" mode it fetches the pack list on a background UtilXMLLoader thread behind a
 * cancellable progress dialog, and tapping a row opens that pack's store page. In "list_style"
 * mode it lists every style of the installed packages whose package name starts with the pack
 * prefix and marks the style already stored. The OK button then writes the chosen pack and style
 * for the intent's widget id. clickedPosition is shared with Clock1ListAdapter, which draws the
 * check mark from it.
 */
package de.bradanix.clock_widget_main;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Clock1ListActivity extends ListActivity
{
	private static String packUrl = "http://packs.example/packs/index.php?mode=get_packs";
	/**
	 * A pack key joined to this prefix gives the pack's package name; key "abc" gives
	 * "de.bradanix.clock_widget_pack_abc". Clock1AppWidgetProvider builds the same name from the
	 * stored pack.
	 */
	private static String listPackagePrefix = "de.bradanix.clock_widget_pack_";
	/**
	 * The selected row in "list_style" mode, or -1 when nothing is selected.
	 */
	private int clickedPosition;
	private Dialog globalDialog;
	private UtilXMLLoader loader;

	private View.OnClickListener onClickListener =

	new View.OnClickListener()
	{
		public void onClick(View view)
		{
			String preferenceKey = getPreferenceKey(getIntent());

			// OK and Cancel share this listener. Only OK in "list_style" mode with a selected row
			// saves anything; both buttons close the screen.
			if (view.getId() == R.id.button_ok
					&& preferenceKey.equals("list_style")
					&& getClickedPosition() != -1)
			{
				Context context = getApplicationContext();
				int appWidgetId = getAppWidgetId(getIntent());
				String key = getKey((Clock1ListAdapter) getListView()
						.getAdapter(), getClickedPosition());
				SharedPreferences defaultSharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				// Item keys have the form "<packKey>_<styleKey>" and are split at the first
				// underscore. "abc_clock2" stores pack "abc" and style "clock2", so a pack key
				// cannot contain an underscore, while a style key can.
				editor.putString("widget_" + appWidgetId + "_pack",
						key.substring(0, key.indexOf("_")));
				editor.putString("widget_" + appWidgetId + "_style", key
						.substring(key.indexOf("_") + 1, key.length()));
				// commit writes at once, so the widget's next update already reads the new pack
				// and style.
				editor.commit();
			}

			finish();
		}
	};

	private DialogInterface.OnCancelListener onCancelListener =

	new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dialog)
		{
			// Cancelling the progress dialog interrupts the loader thread before the screen
			// closes.
			if (getLoader() != null)
			{
				getLoader().interrupt();
			}

			finish();
		}
	};

	public Clock1ListActivity()
	{
		// Starts with no selection, no dialog and no loader; onDestroy and the cancel listener
		// test the loader for null.
		setClickedPosition(-1);
		setGlobalDialog(null);
		setLoader(null);
	}

	private void setClickedPosition(int clickedPosition)
	{
		this.clickedPosition = clickedPosition;
	}

	private void setGlobalDialog(Dialog globalDialog)
	{
		this.globalDialog = globalDialog;
	}

	private void setLoader(UtilXMLLoader loader)
	{
		this.loader = loader;
	}

	protected int getClickedPosition()
	{
		return clickedPosition;
	}

	protected Dialog getGlobalDialog()
	{
		return globalDialog;
	}

	private UtilXMLLoader getLoader()
	{
		return loader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		String packageName = getPackageName();
		Context context = getApplicationContext();
		String preferenceKey = getPreferenceKey(getIntent());

		if (preferenceKey != null)
		{
			// requestWindowFeature must come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			// Layout and title come from the mode's name: "list_style" uses layout
			// "clock1_list_style" and string "clock1_list_style_label".
			setContentView(resources.getIdentifier("clock1_" + preferenceKey,
					"layout", packageName));
			setTitle(resources.getIdentifier("clock1_" + preferenceKey
					+ "_label", "string", packageName));

			if (preferenceKey.equals("list_pack"))
			{
				// This returns an empty list; the loader thread adds the items later.
				ArrayList<Clock1ListItem> listItems = getListItemsForListPack(
						this, preferenceKey);
				setListAdapter(new Clock1ListAdapter(this, preferenceKey,
						R.layout.clock1_list_pack_item, listItems));
			}

			if (preferenceKey.equals("list_style"))
			{
				ArrayList<Clock1ListItem> listItems = getListItemsForListStyle(
						context, preferenceKey);
				setListAdapter(new Clock1ListAdapter(this, preferenceKey,
						R.layout.clock1_list_style_item, listItems));

				Button ok = (Button) findViewById(R.id.button_ok);
				ok.setOnClickListener(onClickListener);

				Button cancel = (Button) findViewById(R.id.button_cancel);
				cancel.setOnClickListener(onClickListener);

				ListView listView = (ListView) findViewById(android.R.id.list);
				// Single-choice mode allows one checked row, which fits the single
				// clickedPosition.
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Stops the adapter's image-loading thread along with the activity.
		if (getListAdapter() != null)
		{
			((Clock1ListAdapter) getListAdapter()).getImageViewImageLoader()
					.stopThread();
		}

		// Stops the pack loader and closes its progress dialog, as cancelling the dialog does.
		if (getLoader() != null)
		{
			getLoader().interrupt();
			getGlobalDialog().dismiss();
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id)
	{
		Context context = getApplicationContext();
		String preferenceKey = getPreferenceKey(getIntent());

		// The store page is opened only when the store app's package is present. The URI carries
		// the full pack package name built from the row's key.
		if (preferenceKey.equals("list_pack")
				&& existsPackage(context, "com.android.vending"))
		{
			String key = getKey((Clock1ListAdapter) listView.getAdapter(),
					position);
			Uri uri = Uri.parse("market://details?id=" + listPackagePrefix
					+ key);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

		if (preferenceKey.equals("list_style"))
		{
			// invalidateViews redraws the rows, so the adapter moves the check mark to the new
			// clickedPosition.
			setClickedPosition(position);
			listView.invalidateViews();
		}
	}

	private int getAppWidgetId(Intent intent)
	{
		int appWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		if (appWidgetId == 0)
		{
			finish();
		}

		return appWidgetId;
	}

	protected String getPreferenceKey(Intent intent)
	{
		String preferenceKey = intent.getStringExtra("preferenceKey");

		if (preferenceKey == null)
		{
			finish();
		}

		return preferenceKey;
	}

	private ArrayList<Clock1ListItem> getListItemsForListPack(
			Clock1ListActivity listActivity, String preferenceKey)
	{
		Resources resources = getResources();

		// One below normal priority. The loader gets this activity so it can fill the list later.
		setLoader(new UtilXMLLoader(listActivity, packUrl));
		getLoader().setPriority(Thread.NORM_PRIORITY - 1);

		// The dialog is indeterminate and cancelable, so the back key reaches onCancelListener.
		setGlobalDialog(ProgressDialog.show(this, "",
				resources.getString(R.string.message_load), true, true));
		getGlobalDialog().setOnCancelListener(onCancelListener);
		// Started once the dialog is set, because the loader dismisses it when it ends.
		getLoader().start();

		/*
		 * Leere Liste; die Eintraege werden vom Loader-Thread geladen.
		 */
		return new ArrayList<Clock1ListItem>();
	}

	private ArrayList<Clock1ListItem> getListItemsForListStyle(Context context,
			String preferenceKey)
	{
		ArrayList<Clock1ListItem> listItems = new ArrayList<Clock1ListItem>();
		int appWidgetId = getAppWidgetId(getIntent());
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With no stored values both are null and no key matches, so clickedPosition stays at -1.
		String pack = defaultSharedPreferences.getString("widget_"
				+ appWidgetId + "_pack", null);
		String style = defaultSharedPreferences.getString("widget_"
				+ appWidgetId + "_style", null);
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

		for (PackageInfo packageInfo : packageInfos)
		{
			// An index of 0 means the package name starts with the pack prefix.
			if (packageInfo.packageName.indexOf(listPackagePrefix) == 0)
			{
				try
				{
					Resources resources = context.getPackageManager()
							.getResourcesForApplication(packageInfo.packageName);
					String packKey = resources.getString(resources.getIdentifier(
							"pack_key", "string", packageInfo.packageName));
					String packName = resources.getString(resources.getIdentifier(
							"pack_name", "string", packageInfo.packageName));
					// Each pack supplies the arrays "list_style_item_keys" and
					// "list_style_item_labels", matched by index, plus a "<key>_preview" drawable
					// for each key.
					String[] keys = resources.getStringArray(resources.getIdentifier(
							preferenceKey + "_item_keys", "array",
							packageInfo.packageName));
					String[] labels = resources.getStringArray(resources.getIdentifier(
							preferenceKey + "_item_labels", "array",
							packageInfo.packageName));

					for (int i = 0; i < keys.length; i++)
					{
						String key = packKey + "_" + keys[i];
						Drawable image = resources.getDrawable(resources.getIdentifier(
								keys[i] + "_preview", "drawable",
								packageInfo.packageName));
						String label = packName + " " + labels[i];

						listItems.add(new Clock1ListItem(key, image, label));

						if (key.equals(pack + "_" + style))
						{
							// Records the index in the combined list of all packs, so the stored
							// style shows as checked when the screen opens.
							setClickedPosition(listItems.size() - 1);
						}
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// TODO Fehlerbehandlung fuer nicht auffindbares Paket
					// bzw. Resource
				}
			}
		}

		return listItems;
	}

	protected static boolean existsPackage(Context context, String name)
	{
		ApplicationInfo applicationInfo = null;

		try
		{
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. The
			// result is true whenever the lookup does not throw.
			applicationInfo = context.getPackageManager().getApplicationInfo(
					name, PackageManager.GET_UNINSTALLED_PACKAGES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return applicationInfo != null;
	}

	private String getKey(Clock1ListAdapter adapter, int position)
	{
		Clock1ListItem clock1ListItem = adapter.getItem(position);

		return clock1ListItem.getKey();
	}
}
