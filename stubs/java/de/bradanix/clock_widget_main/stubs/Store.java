package de.bradanix.clock_widget_main.stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the store app: a package com.android.vending whose one activity handles
 * market: links. It holds no store and sells nothing; the device has it only once a test's own
 * call installs it.
 */
public final class Store
{
	public static final String PACKAGE_NAME = "com.android.vending";

	private Store()
	{
	}

	/**
	 * install
	 * 
	 * @param Context context
	 */
	public static void install(Context context)
	{
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		PackageInfo packageInfo = new PackageInfo();
		ComponentName component = new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".Store");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);

		packageInfo.packageName = PACKAGE_NAME;
		packageManager.installPackage(packageInfo);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Only market: links reach this activity, while the real com.android.vending also opens
		// https links to play.google.com/store.
		filter.addDataScheme("market");
		packageManager.addActivityIfNotPresent(component);
		packageManager.addIntentFilterForActivity(component, filter);
	}
}
