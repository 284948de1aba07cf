/*
 * Retrofit endpoint that fetches the highlight list as a FacebookResponse.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import retrofit2.Call
import retrofit2.http.GET

interface FacebookApiService {

    @GET("api/v1/highlights/")
    fun getImages() : Call<FacebookResponse>
}
