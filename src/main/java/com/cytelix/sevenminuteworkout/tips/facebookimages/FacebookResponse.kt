/*
 * Gson model of the top-level highlights response, wrapping the optional data object.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import com.google.gson.annotations.SerializedName

data class FacebookResponse(
    @SerializedName("data")
    val data: Data?
)
