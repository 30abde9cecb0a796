/*
 * Formats Unix-second timestamps as a weekday name, a day/month/year date or a 12-hour time with
 * AM/PM, using the default time zone and locale.
 */
package com.garvevo.weatherapp.utils

import java.text.SimpleDateFormat
import java.util.Date

// Dark Sky gives its times in Unix seconds
object TimeConverator {

    fun secondsToDays(time: Int): String = format("EEEE", time)

    fun secondsToDate(time: Int): String = format("dd/MM/yyyy", time)

    fun secondsToHours(time: Int): String = format("hh:mm aa", time)

    private fun format(pattern: String, time: Int): String {
        // Multiplying by 1000L makes the product a Long. 1796968800 seconds times 1000 is far
        // beyond the Int limit of 2147483647.
        return SimpleDateFormat(pattern).format(Date(time * 1000L))
    }
}
