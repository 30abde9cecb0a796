package com.garvevo.weatherapp.utils

object Constants {

    const val DEVICE_TEST_ID = "B3EEABB8EE11C2BE770B684D95219ECB"

    // Dark Sky's forecast address; callers append "latitude,longitude".
    // The system property weather.url points it at another server.
    val WEATHER_URL: String
        get() = System.getProperty("weather.url", "https://api.darksky.net/forecast/YOUR_DARK_SKY_KEY/")
}
