/*
 * Caches highlight images in shared preferences and picks one at random. saveImages asks
 * TipsSettingSharedPref whether the stored list is outdated, fetches it asynchronously if so, and
 * stores the returned list. getRandomImage reads only that cache and never hits the network.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import android.content.Context
import com.cytelix.sevenminuteworkout.tips.sharedPreferences.TipsSettingSharedPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun saveImages(context: Context) {
    val service = FacebookRetrofitAdapter().service
    val tipsSettingSharedPref = TipsSettingSharedPref(context)
    // Fetches only when isImageListOutdated() is true; the callback runs later, after this
    // returns.
    if(tipsSettingSharedPref.isImageListOutdated()) {

        service.getImages().enqueue(object : Callback<FacebookResponse> {
            override fun onFailure(call: Call<FacebookResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<FacebookResponse>, response: Response<FacebookResponse>) {
                // body() is null for non-2xx responses, so HTTP errors end here with nothing saved
                // rather than in onFailure.
                val facebookResponse = response.body()
                val list = facebookResponse?.data?.list

                list?.let { tipsSettingSharedPref.saveImageList(it) }
            }

        })
    }
}

/**
 * Null when getImageList() returns null; otherwise one element chosen by random().
 */
fun getRandomImage(context: Context): ListItem? = TipsSettingSharedPref(context).getImageList()?.random()
