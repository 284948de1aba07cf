/*
 * Caches the tip image list as a JSON string through SharedPrefHelper and stamps the save time
 * under a second key. isImageListOutdated compares that stamp with the current day to decide
 * whether the list should be fetched again.
 */
package com.cytelix.sevenminuteworkout.tips.sharedPreferences

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytelix.sevenminuteworkout.tips.facebookimages.ListItem
import java.util.concurrent.TimeUnit

class TipsSettingSharedPref(context: Context) : TipsSettings {
    private val sharedPrefHelper = SharedPrefHelper(context)

    private val FACEBOOK_IMAGES_LIST = "list"
    private val FACEBOOK_IMAGES_SAVE_TIME = "facebook_images_saved_time"

    override fun saveImageList(list: List<ListItem>) {
        val gson = Gson()
        val json = gson.toJson(list)
        sharedPrefHelper.setString(FACEBOOK_IMAGES_LIST, json)
        // Written after the list, so the stamp marks when the JSON was stored.
        sharedPrefHelper.setLong(FACEBOOK_IMAGES_SAVE_TIME, System.currentTimeMillis())
    }

    override fun getImageList(): List<ListItem>? {
        val gson = Gson()
        val json = sharedPrefHelper.getString(FACEBOOK_IMAGES_LIST)
        val type = object : TypeToken<List<ListItem>>() {}.type
        // When nothing was stored, getString yields null and Gson's fromJson returns null, so the
        // result is null.
        return gson.fromJson<List<ListItem>>(json, type)
    }

    // True when the stored images were saved more than one day ago
    override fun isImageListOutdated(): Boolean {
        val storedTime = sharedPrefHelper.getLong(FACEBOOK_IMAGES_SAVE_TIME)
        val currentTime = System.currentTimeMillis()
        // Compares whole UTC day counts since the epoch, not elapsed hours. Saved on day 19000 and
        // read on day 19002 gives diff 2, which is outdated, while diff 1 is not. A missing stamp
        // reads as 0, so the list counts as outdated.
        val diff = TimeUnit.MILLISECONDS.toDays(currentTime) - TimeUnit.MILLISECONDS.toDays(storedTime)
        return diff.compareTo(1) > 0
    }
}
