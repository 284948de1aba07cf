/*
 * Gson model of one highlight image; each field is nullable, so a missing JSON key leaves it null.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("mime_type")
    val mimeType: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("cropped")
    val cropped: String?
)
