/*
 * Gson model of the response's data object, which holds the optional highlight list.
 */
package com.cytelix.sevenminuteworkout.tips.facebookimages

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("list")
    val list: List<ListItem>?
)
