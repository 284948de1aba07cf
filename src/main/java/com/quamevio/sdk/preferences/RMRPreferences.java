package com.quamevio.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences: the API credentials given to Rocker.setup, the sample user id
 * that anonymous play logs are sent under, and the time of the last catalogue update.
 */
public class RMRPreferences {
    private static final String PREFERENCES_NAME = "rmr_sdk_preferences";
    private static final String KEY_API_USER_NAME = "api_user_name";
    private static final String KEY_API_PASSWORD = "api_password";
    private static final String KEY_API_SAMPLE_ID = "api_sample_id";
    private static final String KEY_LAST_UPDATE_DATE = "last_update_date";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getApiUserName(Context context) {
        return getPreferences(context).getString(KEY_API_USER_NAME, "");
    }

    public static void setApiUserName(Context context, String userName) {
        getPreferences(context).edit().putString(KEY_API_USER_NAME, userName).apply();
    }

    public static String getApiPassword(Context context) {
        return getPreferences(context).getString(KEY_API_PASSWORD, "");
    }

    public static void setApiPassword(Context context, String password) {
        getPreferences(context).edit().putString(KEY_API_PASSWORD, password).apply();
    }

    /**
     * Callers parse this as an int, so the default is "0".
     */
    public static String getApiSampleId(Context context) {
        return getPreferences(context).getString(KEY_API_SAMPLE_ID, "0");
    }

    /**
     * Epoch milliseconds of the last finished catalogue update.
     */
    public static void setLastUpdateDate(Context context, long millis) {
        getPreferences(context).edit().putLong(KEY_LAST_UPDATE_DATE, millis).apply();
    }
}
