/*
 * Builds the promoted-app list from a saved property-list string and opens links in an external
 * app. getMoreApps parses the stored text, takes the "apps" and "bundles" arrays of the root
 * dictionary and lets MoreAppsManager turn them into App objects, while openLink is AppFragment's
 * click action.
 */
package com.cytelix.sevenminuteworkout.tips

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytelix.sevenminuteworkout.more_apps.MoreAppsManager
import com.cytelix.sevenminuteworkout.plistparser.Dict
import com.cytelix.sevenminuteworkout.plistparser.PList
import com.cytelix.sevenminuteworkout.plistparser.PListXMLHandler
import com.cytelix.sevenminuteworkout.plistparser.PListXMLParser
import com.cytelix.sevenminuteworkout.utils.App
import com.cytelix.sevenminuteworkout.utils.UtilsMethods

fun getMoreApps(context: Context): ArrayList<App> {
    try {
        val parser = PListXMLParser()
        parser.handler = PListXMLHandler()
        val plistData: String = UtilsMethods.getSavedMoreApps(context)
        if (plistData != "") {
            parser.parse(plistData)
            val plistDoc: PList = (parser.handler as PListXMLHandler).plist
            val items =
                (plistDoc.rootElement as Dict).getConfigurationArray("apps")
            val bundles =
                (plistDoc.rootElement as Dict).getConfigurationArray("bundles")
            MoreAppsManager(
                context,
                items, bundles
            ).getApps().let {
                return it
            }
        }
    } catch (e: Throwable) {
        // Any failure, including a root that is not a Dict, is logged and ends in the empty list
        // below.
        e.printStackTrace()
    }

    return arrayListOf()
}

fun openLink(context: Context, url: String) {
    val myIntent = Intent(Intent.ACTION_VIEW)
    // NEW_TASK lets this start from a context that is not an Activity.
    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    myIntent.data = Uri.parse(url)
    // If no app can handle the URL, the tap does nothing instead of throwing.
    if (myIntent.resolveActivity(context.packageManager) != null) {
        context.startActivity(myIntent)
    }
}
