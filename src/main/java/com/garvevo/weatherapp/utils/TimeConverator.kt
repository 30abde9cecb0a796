package com.garvevo.weatherapp.utils

import java.text.SimpleDateFormat
import java.util.Date

// Dark Sky gives its times in Unix seconds
object TimeConverator {

    fun milliSecondsToDays(time: Int): String = format("EEEE", time)

    fun milliSecondToDate(time: Int): String = format("dd/MM/yyyy", time)

    fun milliSecondsToHours(time: Int): String = format("hh:mm aa", time)

    private fun format(pattern: String, time: Int): String {
        return SimpleDateFormat(pattern).format(Date(time * 1000L))
    }
}
