/*
 * Gson model of one highlight entry with its title, description, Facebook link and image, as
 * cached by saveImages and returned by getRandomImage.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import com.google.gson.annotations.SerializedName

data class ListItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("fb_link")
    val fbLink: String?,
    @SerializedName("image")
    val image: Image?
)
