/*
 * Pins three small rules: Fahrenheit to Celsius conversion, formatting of Unix-second times, and
 * the stored response's default and reset.
 */
package com.garvevo.weatherapp

import com.garvevo.weatherapp.utils.AppPreference
import com.garvevo.weatherapp.utils.TempatureUtil
import com.garvevo.weatherapp.utils.TimeConverator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun fahrenheitIntoCelsius() {
        assertEquals(100.0, TempatureUtil.fahrenheitIntoCelsius(212.0), 1e-9)
        // -40 is where the two scales meet, so it must come back unchanged, just as 212 must give
        // 100.
        assertEquals(-40.0, TempatureUtil.fahrenheitIntoCelsius(-40.0), 1e-9)
    }

    @Test
    fun timesAreUnixSeconds() {
        val timeZone = TimeZone.getDefault()
        // The formatters use the default time zone, so the test fixes it at UTC and restores the
        // old one in finally for the tests that run after.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val time = 1796968800   // Friday 11 December 2026, 06:00 UTC
            assertEquals("Friday", TimeConverator.secondsToDays(time))
            assertEquals("11/12/2026", TimeConverator.secondsToDate(time))
            assertEquals("06:00 AM", TimeConverator.secondsToHours(time))
            // 12 * 3600 = 43200 seconds later, the same hour reads PM.
            assertEquals("06:00 PM", TimeConverator.secondsToHours(time + 12 * 3600))
        } finally {
            TimeZone.setDefault(timeZone)
        }
    }

    @Test
    fun preferenceHasNoResponseUntilOneIsKeptAndAfterItIsCleared() {
        val preference = AppPreference(RuntimeEnvironment.getApplication())
        // NO_RESPONSE is the value read back both before anything is stored and after
        // clearPreference.
        assertEquals("NO_RESPONSE", preference.response)
        preference.response = "{}"
        assertEquals("{}", preference.response)
        preference.clearPreference()
        assertEquals("NO_RESPONSE", preference.response)
    }
}
