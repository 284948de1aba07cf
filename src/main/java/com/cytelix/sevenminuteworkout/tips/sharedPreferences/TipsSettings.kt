/*
 * Declares storage for the cached tip image list and a check for whether it needs refreshing.
 */
package com.cytelix.sevenminuteworkout.tips.sharedPreferences

import com.cytelix.sevenminuteworkout.tips.facebookimages.ListItem

interface TipsSettings {
    fun saveImageList(list: List<ListItem>)
    fun getImageList(): List<ListItem>?
    fun isImageListOutdated(): Boolean
}
