/*
 * Wraps one private preferences file named "tips_screen" with typed get and set calls. Each setter
 * writes through a single editor created once and commits synchronously, so the value is on disk
 * when the call returns.
 */
package com.cytelix.sevenminuteworkout.tips.sharedPreferences

import android.content.Context
import android.content.SharedPreferences

class SharedPrefHelper(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("tips_screen", Context.MODE_PRIVATE)
    /**
     * One editor is reused by every setter, and each commit flushes only what was put since the
     * previous commit.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()

    fun setString(name: String, value: String) {
        sharedPreferencesEditor.putString(name, value)
        sharedPreferencesEditor.commit()
    }

    fun getString(name: String): String? {
        return sharedPreferences.getString(name, null)
    }

    fun setLong(name: String, value: Long) {
        sharedPreferencesEditor.putLong(name, value)
        sharedPreferencesEditor.commit()
    }

    fun getLong(name: String): Long {
        // Returns 0 for a missing key, so a time that was never saved reads as the epoch.
        return sharedPreferences.getLong(name, 0)
    }
}
