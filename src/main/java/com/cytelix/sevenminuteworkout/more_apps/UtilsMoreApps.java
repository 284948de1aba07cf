/*
 * Returns the more-apps plist text. It downloads a new copy only when the saved one is missing or
 * stale and the device is online, and otherwise returns the saved copy; an empty or failed result
 * is returned as null.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.content.Context;

import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.Calendar;

public class UtilsMoreApps {

	public static String requestMoreAppsPlist(Context context) {
		String result = "";
		Calendar cal = Calendar.getInstance();
		long currentTimestamp = cal.getTimeInMillis() / 1000;
		long moreAppsTimestamp = UtilsMethods.getSavedMoreAppsTimestamp(context);

		// Download again when nothing is saved or the saved copy is older than two days
		boolean makeDownload = (moreAppsTimestamp < 0) || !(currentTimestamp - moreAppsTimestamp <= 86400 * 2);

		if (makeDownload && UtilsMethods.hasInternetConnection(context)) {
			// The URL can be replaced through the moreapps.url system property.
			String url = System.getProperty("moreapps.url", "http://www.moreapps.example/config/WSLMoreAppsData_C25K_Google.plist");
			// Appending the current time in seconds makes each request URL unique, so a cache
			// cannot return an old copy.
			String nocache = "?t=" + currentTimestamp;
			url += nocache;

			result = UtilsMethods.readFile(url);

			if (result != null) {
				// Only a successful download saves the text and its timestamp; after a failure the
				// call returns null instead of the saved copy.
				UtilsMethods.saveMoreApps(context, result, currentTimestamp);
			}

		} else {
			result = UtilsMethods.getSavedMoreApps(context);
		}

		if (result == null || result.length() == 0) {
			result = null;
		}

		return result;
	}
}
