package com.cytelix.sevenminuteworkout.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.view.SimpleAlertDialogBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * App-wide helpers: preference storage, zen music access and lists, the saved more-apps plist,
 * network checks and simple dialogs. All values live in one private preferences file.
 */
public class UtilsMethods {
    private static final String SHARED_PREFERENCES_NAME = "seven_minute_workout_preferences";

    // Written by the purchase check (zen music subscription) and by AuthenticationManager
    // (subscription shared from another app).
    private static final String KEY_ZEN_MUSIC_SUBSCRIPTION = "zen_music_subscription";
    private static final String KEY_SHARED_SUBSCRIPTION = "shared_subscription";

    private static final String KEY_ZEN_MUSIC_MIXES = "zen_music_mixes";
    private static final String KEY_ZEN_MUSIC_FAVORITE_MIXES = "zen_music_favorite_mixes";
    private static final String KEY_MORE_APPS = "more_apps";
    private static final String KEY_MORE_APPS_TIMESTAMP = "more_apps_timestamp";

    private static final Type MIX_LIST_TYPE = new TypeToken<ArrayList<Mix>>() {}.getType();

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBooleanInSharedPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveStringInSharedPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Zen music is unlocked only by the app's own zen music subscription or by a subscription
     * shared from another app; both flags default to false.
     */
    public static boolean isZenMusicActivated() {
        Context context = SevenMinuteApp.getApp();
        return getBooleanFromSharedPreferences(context, KEY_ZEN_MUSIC_SUBSCRIPTION, false)
                || getBooleanFromSharedPreferences(context, KEY_SHARED_SUBSCRIPTION, false);
    }

    /**
     * Returns the saved "Recent" mixes, or null when none were saved yet.
     */
    public static ArrayList<Mix> getZenMusicMixes(Context context) {
        return getMixes(context, KEY_ZEN_MUSIC_MIXES);
    }

    public static void saveZenMusicMixes(Context context, ArrayList<Mix> mixes) {
        saveMixes(context, KEY_ZEN_MUSIC_MIXES, mixes);
    }

    /**
     * Returns the saved favorite mixes, or an empty list when none were saved yet (the mix
     * adapters look mixes up in it as it is).
     */
    public static ArrayList<Mix> getZenMusicFavoriteMixes(Context context) {
        ArrayList<Mix> mixes = getMixes(context, KEY_ZEN_MUSIC_FAVORITE_MIXES);
        return mixes != null ? mixes : new ArrayList<>();
    }

    public static void saveZenMusicFavoriteMixes(Context context, ArrayList<Mix> mixes) {
        saveMixes(context, KEY_ZEN_MUSIC_FAVORITE_MIXES, mixes);
    }

    private static ArrayList<Mix> getMixes(Context context, String key) {
        String json = getStringFromSharedPreferences(context, key, null);
        // Gson returns null for a null string, so an unsaved list reads as null.
        return new Gson().fromJson(json, MIX_LIST_TYPE);
    }

    private static void saveMixes(Context context, String key, ArrayList<Mix> mixes) {
        saveStringInSharedPreferences(context, key, new Gson().toJson(mixes, MIX_LIST_TYPE));
    }

    /**
     * Stores the downloaded more-apps plist with its download time in seconds.
     */
    public static void saveMoreApps(Context context, String plist, long timestamp) {
        getPreferences(context).edit()
                .putString(KEY_MORE_APPS, plist)
                .putLong(KEY_MORE_APPS_TIMESTAMP, timestamp)
                .apply();
    }

    /**
     * Returns the saved more-apps plist, or "" when nothing was saved.
     */
    public static String getSavedMoreApps(Context context) {
        return getPreferences(context).getString(KEY_MORE_APPS, "");
    }

    /**
     * Returns the download time in seconds of the saved plist, or -1 when nothing was saved.
     */
    public static long getSavedMoreAppsTimestamp(Context context) {
        return getPreferences(context).getLong(KEY_MORE_APPS_TIMESTAMP, -1);
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Downloads the text at the given URL. Returns null when the request fails.
     */
    public static String readFile(String url) {
        return ApiUtils.request(url);
    }

    /**
     * Shows a dialog with a single OK button that just closes it.
     */
    public static void showInformationDialog(Context context, String title, String message) {
        SimpleAlertDialogBuilder.showAlertDialog(context, title, message,
                context.getString(R.string.text_ok), (dialog, which) -> dialog.dismiss());
    }
}
