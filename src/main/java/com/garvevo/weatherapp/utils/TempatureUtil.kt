/*
 * Converts Fahrenheit to Celsius in doubles: 212 gives (212 − 32) × 5 / 9 = 100.
 */
package com.garvevo.weatherapp.utils

object TempatureUtil {

    fun fahrenheitIntoCelsius(fahrenheit: Double): Double {
        return (fahrenheit - 32) * 5 / 9
    }
}
