/*
 * Keeps a boolean flag per name in the private c25k_alerts SharedPreferences: saveAlert sets it to
 * true with a synchronous commit, and getAlert reads it, returning false for unsaved names or a
 * null context.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsMoreAppsAlerts {
	public static final String SHARED_PREF = "c25k_alerts";
	public static void saveAlert(Context context, String key) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
	}

	public static boolean getAlert(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					SHARED_PREF, Context.MODE_PRIVATE);

			return prefs.getBoolean(key, false);
		}

		return false;
	}
}
