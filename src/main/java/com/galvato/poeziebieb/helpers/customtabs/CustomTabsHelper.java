package com.galvato.poeziebieb.helpers.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

/**
 * Finds a browser that serves Custom Tabs.
 */
public class CustomTabsHelper {

	/**
	 * @return the package of an installed browser that serves Custom Tabs, the default browser
	 * first, or null when there is none
	 */
	public static String getPackageNameToUse(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
		ResolveInfo defaultHandler = pm.resolveActivity(viewIntent, 0);
		String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null ? defaultHandler.activityInfo.packageName : null;

		String found = null;
		for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
			Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (pm.resolveService(serviceIntent, 0) != null) {
				if (info.activityInfo.packageName.equals(defaultPackage)) {
					return defaultPackage;
				}
				if (found == null) {
					found = info.activityInfo.packageName;
				}
			}
		}
		return found;
	}
}
