/*
 * Builds the Retrofit client for the highlights endpoint, with Gson converting the JSON bodies.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FacebookRetrofitAdapter {

    /**
     * The highlights.url system property can override this, and Retrofit requires the base URL to
     * end in a slash.
     */
    private val baseUrl = System.getProperty("highlights.url", "https://api-server.example/")

    val service: FacebookApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpClient.Builder().build())
        .build().create(FacebookApiService::class.java)
}
