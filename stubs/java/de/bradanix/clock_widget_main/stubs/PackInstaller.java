package de.bradanix.clock_widget_main.stubs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's part of installing a style pack: it installs a pack APK (as aapt
 * builds it, stubs/pack) into the Robolectric host, so that getInstalledPackages lists it,
 * getResourcesForApplication gives its resources and a widget drawn from its layouts can be
 * applied.
 */
public final class PackInstaller
{
	private PackInstaller()
	{
	}

	/**
	 * install
	 * 
	 * @param Context context
	 * @param String apkPath
	 * 
	 * @return String the installed package's name
	 */
	public static String install(Context context, String apkPath)
			throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);

		packageInfo.applicationInfo.sourceDir = apkPath;
		packageInfo.applicationInfo.publicSourceDir = apkPath;
		packageInfo.applicationInfo.setCodePath(apkPath);
		// The package is registered at once, with no install session, user confirmation or
		// signature check, unlike the platform's PackageInstaller.
		shadowOf(packageManager).installPackage(packageInfo);
		ShadowPackageManager.resources.put(packageInfo.packageName, context
				.createPackageContext(packageInfo.packageName, 0).getResources());

		return packageInfo.packageName;
	}
}
