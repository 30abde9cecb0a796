/*
 * Hosts the weather pages in a tabbed pager and lets the user pick a place by typing or speaking a
 * city name, then hands that place to whichever attached fragment implements WeatherInterface.
 * City coordinates come from a string resource and are kept in the cities map. Both the dropdown
 * and the voice results are matched against that map before searchCity looks the name up. Voice
 * search starts only after Dexter reports the microphone permission granted, and each start
 * releases any earlier recognizer so only one is alive. Searches and the refresh button do nothing
 * until such a fragment has been attached.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button

import com.garvevo.weatherapp.adapter.ViewPagerAdapter
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class WeatherActivity : AppCompatActivity() {

    /**
     * Set by onAttachFragment; the last attached fragment that implements WeatherInterface
     * receives every search and refresh.
     */
    private var weatherInterface: WeatherInterface? = null
    private var speechRecognizer: SpeechRecognizer? = null
    // city name -> latitude, longitude
    private val cities = LinkedHashMap<String, DoubleArray>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)

        // Each entry must read name,latitude,longitude. The LinkedHashMap keeps the resource order
        // for the dropdown, and a repeated name keeps its first position but takes the later
        // coordinates. An entry with a missing or non-numeric coordinate throws during onCreate.
        for (city in resources.getStringArray(R.array.cities)) {
            val values = city.split(",")
            cities[values[0]] = doubleArrayOf(values[1].toDouble(), values[2].toDouble())
        }
        val autoCompleteCity = findViewById<AutoCompleteTextView>(R.id.autoCompleteCity)
        autoCompleteCity.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, cities.keys.toList()))
        // The clicked name is read back from the adapter because its positions follow the filtered
        // dropdown list, not the map's order.
        autoCompleteCity.setOnItemClickListener { _, _, position, _ ->
            searchCity(autoCompleteCity.adapter.getItem(position) as String)
        }

        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            weatherInterface?.onRefreshWeatherData()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is WeatherInterface)
            weatherInterface = fragment
    }

    private fun searchCity(cityName: String) {
        // An unknown name returns quietly; location[0] is the latitude and location[1] the
        // longitude, as parsed in onCreate.
        val location = cities[cityName] ?: return
        weatherInterface?.onAutoCompleteTextViewData(cityName, location[0], location[1])
    }

    /**
     * Called from outside this class to begin voice search; if the microphone permission is
     * denied, nothing listens.
     */
    fun setSpeechRecognizer() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.RECORD_AUDIO)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted())
                            startListening()
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Asks the system again instead of first showing an explanation, so a user
                        // who denied the microphone once gets the prompt a second time.
                        token?.continuePermissionRequest()
                    }

                }).check()
    }

    private fun startListening() {
        // Releases any earlier recognizer so repeated calls never leave two listening at once.
        cancelSpeechRecognizer()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer!!.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // search the first spoken words that name a listed city
                val spoken = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) ?: return
                // Alternatives are tried in order, each trimmed and compared whole and
                // case-insensitively with the city names. For "weather", "islamabad" the first
                // matches nothing and the second yields "Islamabad".
                val cityName = spoken.mapNotNull { words -> cities.keys.find { it.equals(words.trim(), true) } }.firstOrNull()
                if (cityName != null)
                    searchCity(cityName)
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            // Recognition errors are ignored, so a failed attempt ends without a search.
            override fun onError(error: Int) {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        speechRecognizer!!.startListening(intent)
    }

    /**
     * Does nothing when no recognizer exists. Otherwise it stops and releases the recognizer and
     * clears the field, so startListening creates a fresh one.
     */
    fun cancelSpeechRecognizer() {
        speechRecognizer?.cancel()
        speechRecognizer?.destroy()
        speechRecognizer = null
    }

    override fun onDestroy() {
        // Releases the recognizer before the activity goes away so no results arrive for a
        // destroyed screen.
        cancelSpeechRecognizer()
        super.onDestroy()
    }

    /**
     * The contract a pager fragment implements to receive a chosen city with its coordinates, and
     * refresh requests.
     */
    interface WeatherInterface {
        fun onAutoCompleteTextViewData(cityName: String, latitude: Double, longitude: Double)
        fun onRefreshWeatherData()
    }
}
