/*
 * Stores the last forecast response and its update time under fixed keys in one private
 * shared-preferences file; each write uses apply, so it returns before reaching disk.
 */
package com.garvevo.weatherapp.utils

import android.content.Context

class AppPreference(context: Context) {

    private val preferences = context.getSharedPreferences("weather_preference", Context.MODE_PRIVATE)

    // the last forecast response, "NO_RESPONSE" until one arrives
    var response: String
        get() = preferences.getString("response", "NO_RESPONSE")!!
        set(value) = preferences.edit().putString("response", value).apply()

    val lastUpdateTime: String?
        get() = preferences.getString("lastUpdateTime", null)

    fun setLastUpdateTime(time: String) {
        preferences.edit().putString("lastUpdateTime", time).apply()
    }

    fun clearPreference() {
        // Removes both keys, so response reads NO_RESPONSE again and lastUpdateTime gives null.
        preferences.edit().clear().apply()
    }
}
