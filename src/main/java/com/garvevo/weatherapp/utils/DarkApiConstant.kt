/*
 * Holds ten icon strings as compile-time constants, with separate day and night variants for clear
 * and partly-cloudy skies.
 */
package com.garvevo.weatherapp.utils

// The icon names of Dark Sky's forecast API
object DarkApiConstant {
    const val CLEAR_DAY = "clear-day"
    const val CLEAR_NIGHT = "clear-night"
    const val RAIN = "rain"
    const val SNOW = "snow"
    const val SLEET = "sleet"
    const val WIND = "wind"
    const val FOG = "fog"
    const val CLOUDY = "cloudy"
    const val PARTLY_CLOUDY_DAY = "partly-cloudy-day"
    const val PARTLY_CLOUDY_NIGHT = "partly-cloudy-night"
}
