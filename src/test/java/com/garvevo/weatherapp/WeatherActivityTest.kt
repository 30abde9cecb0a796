/*
 * Runs WeatherActivity and its fragments against the local forecast server, pointed at before each
 * test, and against forecasts stored beforehand through AppPreference. Tests open the activity and
 * then poll the main looper until the current temperature shows the expected Celsius value,
 * because the fetch completes on other threads. Connectivity is switched through the shadow
 * ConnectivityManager by restoring the network info captured at construction. The companion
 * location is reset after each test so one test's values cannot leak into the next.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import com.garvevo.weatherapp.fragments.CurrentWeatherFragment
import com.garvevo.weatherapp.fragments.DailyWeatherFragment
import com.garvevo.weatherapp.service.LocationService
import com.garvevo.weatherapp.utils.AppPreference
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherActivityTest {

    private val application = RuntimeEnvironment.getApplication()
    private lateinit var activity: WeatherActivity

    @Before
    fun serveForecasts() = Forecasts.serve()

    @After
    fun tearDown() = forgetDeviceLocation()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun hourly() = activity.findViewById<RecyclerView>(R.id.recyclerviewHourlyWeather)

    private fun open() {
        activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
    }

    private fun openAndWaitFor(temperature: String) {
        open()
        // Polls until the expected text appears, or fails once the 10-second limit in idleUntil
        // passes.
        idleUntil { text(R.id.tvCurrentTemperature) == temperature }
    }

    private val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Captured once so that setOnline(true) can put back the original network after a test went
     * offline.
     */
    private val network = connectivityManager.activeNetworkInfo

    private fun setOnline(online: Boolean) {
        shadowOf(connectivityManager).setActiveNetworkInfo(if (online) network else null)
    }

    private fun tapHour(position: Int) {
        // RecyclerView creates its item views only during layout, so the list is laid out at 2000
        // by 200 before a holder can be found and clicked.
        activity.findViewById<View>(R.id.recyclerviewHourlyWeather).run { measure(0, 0); layout(0, 0, 2000, 200) }
        hourly().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun todayTabShowsTheForecastCachesItAndFillsTheBottomSheet() {
        // 59.72 °F is 15.4 °C, shown as the whole number 15.
        openAndWaitFor("15\u2103")   // 59.72 °F
        assertEquals("rain", text(R.id.tvPrecipType))
        assertEquals("0.55%", text(R.id.tvCurrentHumidity))
        assertEquals("1018.4 hPa", text(R.id.tvCurrentPressure))
        assertEquals("2.47 m/s", text(R.id.tvCurrentWindSpeed))
        assertTrue(text(R.id.tvLastUpdate).matches(Regex("Update at: \\d\\d:\\d\\d [AP]M")))
        assertEquals(R.drawable.rain, shadowOf(activity.findViewById<ImageView>(R.id.imgTempatureCurrently).drawable).createdFromResId)
        // The response is kept as raw text, while temperature, image and update time go into Paper
        // under the same keys WeatherWidgetTest writes for the widget.
        assertTrue(AppPreference(application).response.contains("\"Drizzle\""))
        assertEquals("15\u2103", Paper.book().read<SpannableString>("temperature").toString())
        assertEquals(R.drawable.rain, Paper.book().read<Int>("image"))
        assertEquals(text(R.id.tvLastUpdate), "Update at: " + Paper.book().read<String>("updateTime"))
        assertEquals(12, hourly().adapter!!.itemCount)
        // A touch at 0,0 picks the first hour, whose toast shows two decimals: 50.37 °F is 10.205
        // °C, printed as 10.21.
        activity.findViewById<View>(R.id.sparkview).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals("Temperature: 10.21", ShadowToast.getTextOfLatestToast())   // the first hour, 50.37 °F

        tapHour(3)
        // Tapping an hour is expected to open the bottom sheet to a 600 peek height and fill it
        // with that hour. 54.37 °F is 12.43 °C, shown as 12, and the precipitation row stays
        // hidden.
        assertEquals(600, BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).peekHeight)
        assertEquals("12\u2103", text(R.id.tvHourlyTemperature))   // 54.37 °F
        assertEquals("Clear day", text(R.id.tvHourlySummary))
        assertEquals("0.56%", text(R.id.tvHourlyHumidity))
        assertEquals("1019.0 hPa", text(R.id.tvHourlyPressure))
        assertTrue(!shown(R.id.tvHourlyPrecipType))
    }

    @Test
    fun dailyTabListsOneRowADay() {
        openAndWaitFor("15\u2103")
        // single fails unless exactly one DailyWeatherFragment is attached.
        val daily = activity.supportFragmentManager.fragments.filterIsInstance<DailyWeatherFragment>().single()
        val days = daily.view!!.findViewById<RecyclerView>(R.id.recyclerViewDailyWeatherData)
        // Seven rows, one per day; the list is then laid out so its first holder exists.
        idleUntil { days.adapter?.itemCount == 7 }
        days.run { measure(0, 0); layout(0, 0, 1000, 4000) }
        val firstDay = days.findViewHolderForAdapterPosition(0)!!.itemView
        // 60 °F is 15.56 °C, and the expected 15 shows that whole degrees are cut rather than
        // rounded.
        assertEquals("15\u2103", firstDay.findViewById<TextView>(R.id.tvDailyWeatherTemperature).text.toString())   // 60 °F
        assertEquals("Clear day throughout the day.", firstDay.findViewById<TextView>(R.id.tvDailySummary).text.toString())
    }

    @Test
    fun offlineShowsTheCachedForecastOrElseTheNoInternetLayoutWhoseRefreshRetries() {
        // A kept forecast and update time let the offline screen show 10 ℃ with that time, with
        // the precipitation row hidden.
        AppPreference(application).response = File("stubs/forecast-server/forecasts/33.6844,73.0479.json").readText()
        AppPreference(application).setLastUpdateTime("09:30 AM")
        setOnline(false)
        open()
        assertEquals("10\u2103", text(R.id.tvCurrentTemperature))
        assertEquals("Update at: 09:30 AM", text(R.id.tvLastUpdate))
        assertTrue(!shown(R.id.tvPrecipType))

        // With nothing cached, the offline screen swaps in the no-internet layout. Once online,
        // that layout's own refresh button brings the forecast layout back and fetches.
        AppPreference(application).clearPreference()
        open()
        assertTrue(shown(R.id.layout1NoInterent) && !shown(R.id.layoutCurrentFragmentParent))
        setOnline(true)
        activity.findViewById<View>(R.id.btnFragment1Resfresh).performClick()
        assertTrue(!shown(R.id.layout1NoInterent) && shown(R.id.layoutCurrentFragmentParent))
        idleUntil { text(R.id.tvCurrentTemperature) == "15\u2103" }
    }

    @Test
    fun refreshAfterOpeningOfflineWithNothingCachedShowsTheForecast() {
        // a fresh process has no update time yet
        CurrentWeatherFragment::class.java.getDeclaredField("myTime").apply { isAccessible = true }.set(null, null)
        setOnline(false)
        open()
        setOnline(true)
        // The activity's refresh button reaches the fragment through
        // WeatherInterface.onRefreshWeatherData.
        activity.findViewById<View>(R.id.btnRefresh).performClick()
        idleUntil { text(R.id.tvCurrentTemperature) == "15\u2103" }
        assertTrue(text(R.id.tvLastUpdate).matches(Regex("Update at: \\d\\d:\\d\\d [AP]M")))
    }

    @Test
    fun forecastMissingOptionalFieldsHidesTheirRows() {
        // The smallest forecast the screen must accept: 50 °F is exactly 10 °C, the one hour
        // carries only its time and the daily list is empty. Every optional row, on the page and
        // in the hour's sheet, must stay hidden.
        AppPreference(application).response = """{"currently":{"temperature":50},"hourly":{"data":[{"time":0}]},"daily":{"data":[]}}"""
        setOnline(false)
        open()
        assertEquals("10\u2103", text(R.id.tvCurrentTemperature))
        for (id in listOf(R.id.tvPrecipType, R.id.layoutHumidity, R.id.layoutPressure, R.id.layoutWindSpeed, R.id.imgTempatureCurrently))
            assertTrue(!shown(id))

        tapHour(0)
        for (id in listOf(R.id.tvHourlyPrecipType, R.id.layoutHourlyHumidity, R.id.layoutHourlyPressure, R.id.layoutHourlyWindSpeed, R.id.imgHourlyTemperature, R.id.layoutHourlySummary))
            assertTrue(!shown(id))
    }

    @Test
    fun fetchErrorDismissesTheProgressDialog() {
        openAndWaitFor("15\u2103")
        // no forecast is stored near Karachi: the stand-in answers 404
        val search = activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteCity)
        // Position 3 of the dropdown has no stored forecast, so the request fails. The progress
        // dialog must still close, and the last temperature must stay.
        search.onItemClickListener.onItemClick(null, null, 3, 0)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        idleUntil { !progress.isShowing }
        assertEquals("15\u2103", text(R.id.tvCurrentTemperature))
    }

    @Test
    fun searchRefreshAndVoiceFetchTheirLocationsForecast() {
        openAndWaitFor("15\u2103")
        val search = activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteCity)
        assertEquals("Islamabad", search.adapter.getItem(1))
        // Position 1 is first checked to be Islamabad. The click goes through searchCity to the
        // fragment, which shows 10 ℃ and the city name.
        search.onItemClickListener.onItemClick(null, null, 1, 0)
        idleUntil { text(R.id.tvCurrentTemperature) == "10\u2103" }
        assertEquals("Islamabad", text(R.id.tvCurrentCityName))

        // Refresh uses the companion's coordinates and city name rather than the last searched
        // city, so setting them decides which forecast appears.
        LocationService.mLatitude = 34.01
        LocationService.mLongitude = 71.52
        LocationService.mCurrentCityName = "Peshawar"
        activity.findViewById<View>(R.id.btnRefresh).performClick()
        idleUntil { text(R.id.tvCurrentTemperature) == "15\u2103" }
        assertEquals("Peshawar", text(R.id.tvCurrentCityName))

        // the bottom sheet expanding starts voice search
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the microphone already granted, Dexter answers at once; expanding the sheet after
        // an hour tap begins voice search.
        tapHour(0)
        BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).state = BottomSheetBehavior.STATE_EXPANDED
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        // "weather" matches no city and "islamabad" matches Islamabad regardless of case, so the
        // Islamabad forecast comes back.
        val spoken = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("weather", "islamabad")) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(spoken)
        idleUntil { text(R.id.tvCurrentTemperature) == "10\u2103" }
    }

    @Test
    fun voiceSearchAsksForTheMicrophoneAgainAfterAnEarlierDenial() {
        openAndWaitFor("15\u2103")
        // setSpeechRecognizer is called directly, and the helper answers Dexter's second request
        // with a grant, after which a recognizer must exist.
        grantOnSecondAsking(arrayOf(Manifest.permission.RECORD_AUDIO)) { activity.setSpeechRecognizer() }
        assertTrue(ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null)
    }
}
