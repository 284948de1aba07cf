/*
 * Builds share intents that send one bundled drawable to a specific social app. Each share method
 * checks that the app is installed, writes the image to a JPEG in app-specific external storage
 * and wraps it in a FileProvider content URI. It then pins the intent to the app's package and
 * confirms that an activity can take it. On either failure it shows a toast and returns null, so
 * callers start the returned intent themselves and must handle null.
 */
package com.cytelix.sevenminuteworkout.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.cytelix.sevenminuteworkout.R
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class SocialMediaShare(
    val context: Context
) {
    /**
     * These package names are used both to test installation and to pin each intent to a single
     * app.
     */
    private val FACEBOOK_APP_PACKAGE = "com.facebook.katana"
    private val TWITTER_APP_PACKAGE = "com.twitter.android"
    private val INSTAGRAM_APP_PACKAGE = "com.instagram.android"

    fun shareOnFacebook(): Intent? {
        val facebookIntent: Intent?
        if (isAppInstalled(FACEBOOK_APP_PACKAGE)) {
            facebookIntent = Intent(Intent.ACTION_SEND)
            // Facebook gets a wildcard image type and no read-grant flag on the URI.
            facebookIntent.type = "image/*"
            facebookIntent.putExtra(Intent.EXTRA_STREAM, getShareImageUrl())
            facebookIntent.setPackage(FACEBOOK_APP_PACKAGE)
            if (isIntentSolvable(facebookIntent)) {
                return facebookIntent
            } else {
                // Both failure paths show the same message, so the user can't tell a missing app
                // from an intent nothing can handle.
                Toast.makeText(
                    context,
                    context.getString(R.string.share_facebook),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.share_facebook),
                Toast.LENGTH_LONG
            ).show()
        }
        return null
    }

    fun shareOnInstagram(): Intent? {
        val instagramIntent: Intent?
        if (isAppInstalled(INSTAGRAM_APP_PACKAGE)) {
            instagramIntent = Intent(Intent.ACTION_SEND)
            instagramIntent.type = "image/jpg"
            instagramIntent.putExtra(Intent.EXTRA_STREAM, getShareImageUrl())
            instagramIntent.setPackage(INSTAGRAM_APP_PACKAGE)
            // Lets the receiving app read the FileProvider URI without holding a storage
            // permission.
            instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (isIntentSolvable(instagramIntent)) {
                return instagramIntent
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.share_instagram),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.share_instagram),
                Toast.LENGTH_LONG
            ).show()
        }
        return null
    }

    /**
     * Same flow as the Instagram share, with Twitter's package and message.
     */
    fun shareOnTwitter(): Intent? {
        val twitterIntent: Intent?
        if (isAppInstalled(TWITTER_APP_PACKAGE)) {
            twitterIntent = Intent(Intent.ACTION_SEND)
            twitterIntent.type = "image/jpg"
            twitterIntent.putExtra(Intent.EXTRA_STREAM, getShareImageUrl())
            twitterIntent.setPackage(TWITTER_APP_PACKAGE)
            twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (isIntentSolvable(twitterIntent)) {
                return twitterIntent
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.share_twitter),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.share_twitter),
                Toast.LENGTH_LONG
            ).show()
        }
        return null
    }

    private fun isAppInstalled(packageName: String): Boolean {
        val packageManager: PackageManager = context.packageManager
        return try {
            // Throws NameNotFoundException when the package is absent, which maps to false. The
            // returned package info itself is ignored.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun isIntentSolvable(shareIntent: Intent): Boolean {
        // Returns null when no activity matches the intent's action, type and package.
        val resolveActivity = shareIntent.resolveActivity(context.packageManager)
        return resolveActivity != null
    }

    /**
     * Runs on every share call, re-encoding the drawable and overwriting screenshot.jpg. Every
     * share therefore sends the same fixed image, whatever is on screen.
     */
    private fun getShareImageUrl(): Uri {
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.insta_screen)
        val mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_SCREENSHOTS)
        val file = File(mediaStorageDir, "screenshot.jpg")
        try {
            val outputStream: OutputStream = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting, and the encoding runs on the calling
            // thread.
            icon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            // Write failures are only logged, and the URI is still built for the file as it
            // stands.
            e.printStackTrace()
        }
        // The authority must match a declared FileProvider whose paths cover this directory,
        // otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
            context,
            "com.cytelix.sevenminuteworkout.provider",
            file
        )
    }
}
