/*
 * A fragment that shows the weather for one location, taken from the location service, from
 * fallback coordinates or from a city picked by the host activity. When online, updateDisplay or a
 * host callback builds the request URL and fetchWeatherData sends it through Volley. The raw reply
 * is cached in AppPreference and then handed to parseJsonResponse. When offline, the last cached
 * reply is parsed instead. Parsing fills three shared lists (current, hourly and daily),
 * broadcasts the daily list, draws the hourly strip and chart, and then draws the current
 * conditions. Views, lists, the progress dialog and the update time live in the companion object,
 * so onCreateView must bind them before any fetch or render runs.
 */
package com.garvevo.weatherapp.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.garvevo.weatherapp.Pojo.Currently
import com.garvevo.weatherapp.Pojo.DailyData
import com.garvevo.weatherapp.Pojo.Hourly
import com.garvevo.weatherapp.R
import com.garvevo.weatherapp.Singleton
import com.garvevo.weatherapp.WeatherActivity
import com.garvevo.weatherapp.adapter.HourlyWeatherAdapter
import com.garvevo.weatherapp.adapter.SparkViewAdapter
import com.garvevo.weatherapp.service.LocationService
import com.garvevo.weatherapp.utils.AppPreference
import com.garvevo.weatherapp.utils.Constants
import com.garvevo.weatherapp.utils.DarkApiConstant
import com.garvevo.weatherapp.utils.InternetConnection
import com.garvevo.weatherapp.utils.TempatureUtil
import com.robinhood.spark.SparkView

import io.paperdb.Paper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

/**
 * Serves two host callbacks: WeatherInterface (a city picked in the search box, or a refresh
 * request) and HourlyInterface (an hour tapped in the strip). Both callbacks end up refetching the
 * data or updating the bottom sheet.
 */
class CurrentWeatherFragment : Fragment(), WeatherActivity.WeatherInterface, HourlyWeatherAdapter.HourlyInterface {

    /**
     * Rebuilt before every fetchWeatherData call in this class, as the base URL plus "lat,long".
     */
    private var weatherUrl: String? = null
    /**
     * Sentinel that the parser puts in text fields whose keys are missing. The render methods hide
     * a row when its value equals this sentinel.
     */
    private val DEFAULT_VALUE = "NO Data"
    /**
     * Sentinel for missing numeric fields. Because the render methods compare against it, a real
     * reading of exactly 0.0 is hidden the same way a missing one is.
     */
    private val DEFAULT_DOUBLE_NUM = 0.0
    private val DEFAULT_INT_NUM = 0
    /**
     * Fallback coordinates, used whenever LocationService has no usable fix.
     */
    private val DEFAULT_LAT = 34.0151
    private val DEFAULT_LONG = 71.5249
    private var mLatitude: Double = 0.0
    private var mLongitude: Double = 0.0
    /**
     * Stays null until a location fix or a picked city supplies a name. While it is null,
     * printCurrentWeatherData leaves the city label unchanged.
     */
    private var mCurrentCityName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_current_weather, container, false)
        // Stored in the companion object so that the Volley listener, the broadcast and Paper can
        // reach the activity after this method returns.
        mActivity = activity
        // Paper must be initialised before printCurrentWeatherData writes its cache keys.
        Paper.init(mActivity)

        layoutDataParent = view.findViewById(R.id.layoutCurrentFragmentParent)
        layoutNoInternet = view.findViewById(R.id.layout1NoInterent)

        sparkView = view.findViewById(R.id.sparkview)
        // The chart data are the raw hourly temperatures, so the scrubbed value is parsed back to
        // a Double before conversion. Rounding multiplies by 100, rounds to a whole number, then
        // divides by 100: 22.2222 becomes 2222.22, then 2222, then 22.22.
        sparkView!!.setScrubListener { value ->
            if (value != null) {
                // Scrubbed value is Fahrenheit; show it in Celsius rounded to two decimals
                Toast.makeText(context
                        , "Temperature: " + Math.round(TempatureUtil.fahrenheitIntoCelsius(value.toString().toDouble()) * 100.0).toDouble() / 100.0, Toast.LENGTH_SHORT).show()
            }
        }
        mCurrentCityTv = view.findViewById(R.id.tvCurrentCityName)
        mLastUpdateTv = view.findViewById(R.id.tvLastUpdate)
        mWindSpeedTv = view.findViewById(R.id.tvCurrentWindSpeed)
        mCurrentTemp = view.findViewById(R.id.tvCurrentTemperature)
        mHumidityTv = view.findViewById(R.id.tvCurrentHumidity)
        mPressureTv = view.findViewById(R.id.tvCurrentPressure)
        mPrecipTypeTv = view.findViewById(R.id.tvPrecipType)
        mTempIconImg = view.findViewById(R.id.imgTempatureCurrently)

        tvHourlyTemp = view.findViewById(R.id.tvHourlyTemperature)
        tvHourlyWindsp = view.findViewById(R.id.tvHourlyWindSpeed)
        tvHourlyHum = view.findViewById(R.id.tvHourlyHumidity)
        tvHourlyPress = view.findViewById(R.id.tvHourlyPressure)
        tvHrPrecipType = view.findViewById(R.id.tvHourlyPrecipType)
        tvHrSummary = view.findViewById(R.id.tvHourlySummary)

        imgHrTemperature = view.findViewById(R.id.imgHourlyTemperature)

        layoutHrHumidity = view.findViewById(R.id.layoutHourlyHumidity)
        layoutHrPressure = view.findViewById(R.id.layoutHourlyPressure)
        layoutHrSummary = view.findViewById(R.id.layoutHourlySummary)

        layoutHrWindSpeed = view.findViewById(R.id.layoutHourlyWindSpeed)

        mHumidityLayout = view.findViewById(R.id.layoutHumidity)
        mPressureLayout = view.findViewById(R.id.layoutPressure)
        mWindSpeedLayout = view.findViewById(R.id.layoutWindSpeed)
        layoutHrWindSpeed = view.findViewById(R.id.layoutHourlyWindSpeed)

        mRecyclerView = view.findViewById(R.id.recyclerviewHourlyWeather)
        mRecyclerView!!.setHasFixedSize(true)
        // The hourly strip scrolls horizontally, with one item per entry in hourlyWeatherList.
        mRecyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL
                , false)

        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet))
        // A peek height of 0 keeps the detail sheet hidden until displayHourlyWeatherInfo raises
        // it.
        bottomSheetBehavior!!.peekHeight = 0

        // Expanding and collapsing the sheet starts and cancels the host's speech recognizer.
        bottomSheetBehavior!!.setBottomSheetCallback(BottomSheetCallbackOnCreateView())

        // The fix is used only when both coordinates are non-zero and a city name exists.
        // Otherwise the fallback coordinates are used and the city name keeps its current value.
        if (LocationService.mLatitude != 0.0 && LocationService.mLongitude != 0.0 && LocationService.mCurrentCityName != null) {
            mLatitude = LocationService.mLatitude!!
            mLongitude = LocationService.mLongitude!!
            mCurrentCityName = LocationService.mCurrentCityName!!
        } else {
            mLatitude = DEFAULT_LAT
            mLongitude = DEFAULT_LONG
        }

        // Must run after every view above is bound, because it can parse and render right away
        // from the cache.
        updateDisplay(view)

        return view
    }

    /**
     * Chooses between three paths: fetch live data when the network is up, parse the cached reply
     * when one exists, or show the no-internet layout with a retry button. Each call replaces the
     * shared progressDialog, which fetchWeatherData and parseJsonResponse both use.
     */
    private fun updateDisplay(view: View) {
        val preference = AppPreference(context!!)
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setCancelable(false)

        if (InternetConnection.isNetworkAvailable(context!!)) {
            layoutDataParent!!.visibility = View.VISIBLE
            layoutNoInternet!!.visibility = View.GONE
            // With latitude 10.5 and longitude 20.25 this gives WEATHER_URL + "10.5,20.25".
            weatherUrl = Constants.WEATHER_URL + mLatitude + "," + mLongitude
            // The request runs asynchronously, so the lines below run before any reply arrives.
            // The reply handler sets myTime again when the data come in.
            fetchWeatherData()

            val date = Date()
            // "hh:mm aa" is a 12-hour clock with an AM/PM marker, such as "03:07 PM", in the
            // default locale.
            val simpleDateFormat = SimpleDateFormat("hh:mm aa")
            myTime = simpleDateFormat.format(date)

        } else if (preference.response != "NO_RESPONSE") {
            // Offline: show the last cached response
            myTime = preference.lastUpdateTime
            // Shown only briefly, because parseJsonResponse dismisses it as its first step.
            progressDialog!!.setMessage("Please wait,getting Weather Data")
            progressDialog!!.show()
            parseJsonResponse(preference.response)
        } else {
            layoutDataParent!!.visibility = View.GONE
            layoutNoInternet!!.visibility = View.VISIBLE

            val btnRefresh = view.findViewById<Button>(R.id.btnFragment1Resfresh)
            // Retry runs the whole check again on the same view, so a restored connection takes
            // the fetch path.
            btnRefresh.setOnClickListener { updateDisplay(view) }
        }

    }

    /**
     * Turns one reply into the three shared lists and then renders them. getJSONObject and
     * getJSONArray throw JSONException when "currently", "hourly", "daily" or a "data" array is
     * missing. Any key missing inside an entry falls back to the sentinels instead.
     */
    private fun parseJsonResponse(response: String) {
        // Dismissed first, so the dialog closes even if parsing throws further down.
        progressDialog!!.dismiss()

        // The lists are static and reused across calls, so they are emptied here to keep one
        // reply's entries from piling onto the last.
        if (currentWeatherList.size > 0) {
            currentWeatherList.clear()
        }
        if (dailyWeatherList.size > 0) {
            dailyWeatherList.clear()
        }
        if (hourlyWeatherList.size > 0) {
            hourlyWeatherList.clear()
        }

        val responseObject = JSONObject(response)
        val currentObject = responseObject.getJSONObject("currently")

        var currentTime = DEFAULT_INT_NUM
        var currentSummary = DEFAULT_VALUE
        var currentIcon = DEFAULT_VALUE
        var currentPrecipType = DEFAULT_VALUE
        var currentTemperature = DEFAULT_DOUBLE_NUM
        var currentFeelTemperature = DEFAULT_DOUBLE_NUM
        var currentHumidity = DEFAULT_DOUBLE_NUM
        var currentPressure = DEFAULT_DOUBLE_NUM
        var currentWindSpeed = DEFAULT_DOUBLE_NUM
        var currentOzone = DEFAULT_DOUBLE_NUM

        if (currentObject.has("time")) {
            // The cast needs the parsed value to be an Int. When the key is absent, the default 0
            // is kept.
            currentTime = currentObject.get("time") as Int
        }
        if (currentObject.has("summary")) {
            currentSummary = currentObject.get("summary") as String
        }
        if (currentObject.has("icon")) {
            currentIcon = currentObject.get("icon") as String
        }
        if (currentObject.has("precipType")) {
            currentPrecipType = currentObject.get("precipType") as String
        }
        if (currentObject.has("temperature")) {
            // JSON numbers can come back as Int when they are whole (72) or as Double when they
            // are not (72.5). Both cases end up as Double, as in every numeric block below.
            if (currentObject.get("temperature") is Int) {
                currentTemperature = (currentObject.get("temperature") as Int).toDouble()
            } else {
                currentTemperature = currentObject.get("temperature") as Double
            }
        }
        if (currentObject.has("apparentTemperature")) {
            if (currentObject.get("apparentTemperature") is Int) {
                currentFeelTemperature = (currentObject.get("apparentTemperature") as Int).toDouble()
            } else {
                currentFeelTemperature = currentObject.get("apparentTemperature") as Double
            }
        }
        if (currentObject.has("humidity")) {
            if (currentObject.get("humidity") is Int) {
                currentHumidity = (currentObject.get("humidity") as Int).toDouble()
            } else {
                currentHumidity = currentObject.get("humidity") as Double
            }
        }
        if (currentObject.has("pressure")) {
            if (currentObject.get("pressure") is Int) {
                currentPressure = (currentObject.get("pressure") as Int).toDouble()
            } else {
                currentPressure = currentObject.get("pressure") as Double
            }
        }
        if (currentObject.has("windSpeed")) {
            if (currentObject.get("windSpeed") is Int) {
                currentWindSpeed = (currentObject.get("windSpeed") as Int).toDouble()
            } else {
                currentWindSpeed = currentObject.get("windSpeed") as Double
            }
        }
        if (currentObject.has("ozone")) {
            if (currentObject.get("ozone") is Int) {
                currentOzone = (currentObject.get("ozone") as Int).toDouble()
            } else {
                currentOzone = currentObject.get("ozone") as Double
            }
        }

        // The current conditions become the only element of currentWeatherList, which
        // printCurrentWeatherData reads at index 0.
        val currently = Currently(currentTime, currentSummary, currentIcon, currentPrecipType,
                currentTemperature, currentFeelTemperature, currentHumidity,
                currentPressure, currentWindSpeed, currentOzone)
        currentWeatherList.add(currently)

        val hourlyObject = responseObject.getJSONObject("hourly")
        val hourlyJsonArray = hourlyObject.getJSONArray("data")
        // Entries are added in array order, and that order is used both for the strip positions
        // and for the chart points.
        for (i in 0 until hourlyJsonArray.length()) {
            val hourlyJsonObject = hourlyJsonArray.getJSONObject(i)

            var hourlyTime = DEFAULT_INT_NUM
            var hourlySummary = DEFAULT_VALUE
            var hourlyIcon = DEFAULT_VALUE
            var hourlyPrecipType = DEFAULT_VALUE
            var hourlyTemperature = DEFAULT_DOUBLE_NUM
            var hourlyFeelTemperature = DEFAULT_DOUBLE_NUM
            var hourlyHumidity = DEFAULT_DOUBLE_NUM
            var hourlyPressure = DEFAULT_DOUBLE_NUM
            var hourlyWindSpeed = DEFAULT_DOUBLE_NUM
            var hourlyOzone = DEFAULT_DOUBLE_NUM

            if (hourlyJsonObject.has("time")) {
                hourlyTime = hourlyJsonObject.get("time") as Int
            }
            if (hourlyJsonObject.has("summary")) {
                hourlySummary = hourlyJsonObject.get("summary") as String
            }
            if (hourlyJsonObject.has("icon")) {
                hourlyIcon = hourlyJsonObject.get("icon") as String
            }
            if (hourlyJsonObject.has("precipType")) {
                hourlyPrecipType = hourlyJsonObject.get("precipType") as String
            }
            if (hourlyJsonObject.has("temperature")) {
                if (hourlyJsonObject.get("temperature") is Int) {
                    hourlyTemperature = (hourlyJsonObject.get("temperature") as Int).toDouble()
                } else {
                    hourlyTemperature = hourlyJsonObject.get("temperature") as Double
                }
            }
            if (hourlyJsonObject.has("apparentTemperature")) {
                if (hourlyJsonObject.get("apparentTemperature") is Int) {
                    hourlyFeelTemperature = (hourlyJsonObject.get("apparentTemperature") as Int).toDouble()
                } else {
                    hourlyFeelTemperature = hourlyJsonObject.get("apparentTemperature") as Double
                }
            }
            if (hourlyJsonObject.has("humidity")) {
                if (hourlyJsonObject.get("humidity") is Int) {
                    hourlyHumidity = (hourlyJsonObject.get("humidity") as Int).toDouble()
                } else {
                    hourlyHumidity = hourlyJsonObject.get("humidity") as Double
                }
            }
            if (hourlyJsonObject.has("pressure")) {
                if (hourlyJsonObject.get("pressure") is Int) {
                    hourlyPressure = (hourlyJsonObject.get("pressure") as Int).toDouble()
                } else {
                    hourlyPressure = hourlyJsonObject.get("pressure") as Double
                }
            }
            if (hourlyJsonObject.has("windSpeed")) {
                if (hourlyJsonObject.get("windSpeed") is Int) {
                    hourlyWindSpeed = (hourlyJsonObject.get("windSpeed") as Int).toDouble()
                } else {
                    hourlyWindSpeed = hourlyJsonObject.get("windSpeed") as Double
                }
            }
            if (hourlyJsonObject.has("ozone")) {
                if (hourlyJsonObject.get("ozone") is Int) {
                    hourlyOzone = (hourlyJsonObject.get("ozone") as Int).toDouble()
                } else {
                    hourlyOzone = hourlyJsonObject.get("ozone") as Double
                }
            }

            val hourly = Hourly(hourlyTime, hourlySummary, hourlyIcon, hourlyPrecipType,
                    hourlyTemperature, hourlyFeelTemperature, hourlyHumidity,
                    hourlyPressure, hourlyWindSpeed, hourlyOzone)
            hourlyWeatherList.add(hourly)
        }

        // The daily array is parsed field by field like the hourly one, with two extra time
        // fields.
        val dailyObject = responseObject.getJSONObject("daily")
        val dailyJsonArray = dailyObject.getJSONArray("data")
        for (i in 0 until dailyJsonArray.length()) {
            val dailyJsonObject = dailyJsonArray.getJSONObject(i)

            var dailyTime = DEFAULT_INT_NUM
            var dailySunriseTime = DEFAULT_INT_NUM
            var dailySunsetTime = DEFAULT_INT_NUM
            var dailySummary = DEFAULT_VALUE
            var dailyIcon = DEFAULT_VALUE
            var dailyPrecipType = DEFAULT_VALUE
            var dailyTemperature = DEFAULT_DOUBLE_NUM
            var dailyFeelTemperature = DEFAULT_DOUBLE_NUM
            var dailyHumidity = DEFAULT_DOUBLE_NUM
            var dailyPressure = DEFAULT_DOUBLE_NUM
            var dailyWindSpeed = DEFAULT_DOUBLE_NUM
            var dailyOzone = DEFAULT_DOUBLE_NUM

            if (dailyJsonObject.has("time")) {
                dailyTime = dailyJsonObject.get("time") as Int
            }
            if (dailyJsonObject.has("sunriseTime")) {
                dailySunriseTime = dailyJsonObject.get("sunriseTime") as Int
            }
            if (dailyJsonObject.has("sunsetTime")) {
                dailySunsetTime = dailyJsonObject.get("sunsetTime") as Int
            }
            if (dailyJsonObject.has("summary")) {
                dailySummary = dailyJsonObject.get("summary") as String
            }
            if (dailyJsonObject.has("icon")) {
                dailyIcon = dailyJsonObject.get("icon") as String
            }
            if (dailyJsonObject.has("precipType")) {
                dailyPrecipType = dailyJsonObject.get("precipType") as String
            }
            // The daily temperature slot takes the day's "temperatureHigh", not a "temperature"
            // key.
            if (dailyJsonObject.has("temperatureHigh")) {
                if (dailyJsonObject.get("temperatureHigh") is Int) {
                    dailyTemperature = (dailyJsonObject.get("temperatureHigh") as Int).toDouble()
                } else {
                    dailyTemperature = dailyJsonObject.get("temperatureHigh") as Double
                }
            }
            if (dailyJsonObject.has("apparentTemperature")) {
                if (dailyJsonObject.get("apparentTemperature") is Int) {
                    dailyFeelTemperature = (dailyJsonObject.get("apparentTemperature") as Int).toDouble()
                } else {
                    dailyFeelTemperature = dailyJsonObject.get("apparentTemperature") as Double
                }
            }
            if (dailyJsonObject.has("humidity")) {
                if (dailyJsonObject.get("humidity") is Int) {
                    dailyHumidity = (dailyJsonObject.get("humidity") as Int).toDouble()
                } else {
                    dailyHumidity = dailyJsonObject.get("humidity") as Double
                }
            }
            if (dailyJsonObject.has("pressure")) {
                if (dailyJsonObject.get("pressure") is Int) {
                    dailyPressure = (dailyJsonObject.get("pressure") as Int).toDouble()
                } else {
                    dailyPressure = dailyJsonObject.get("pressure") as Double
                }
            }
            if (dailyJsonObject.has("windSpeed")) {
                if (dailyJsonObject.get("windSpeed") is Int) {
                    dailyWindSpeed = (dailyJsonObject.get("windSpeed") as Int).toDouble()
                } else {
                    dailyWindSpeed = dailyJsonObject.get("windSpeed") as Double
                }
            }
            if (dailyJsonObject.has("ozone")) {
                if (dailyJsonObject.get("ozone") is Int) {
                    dailyOzone = (dailyJsonObject.get("ozone") as Int).toDouble()
                } else {
                    dailyOzone = dailyJsonObject.get("ozone") as Double
                }
            }

            // The sunrise and sunset times go in the last two constructor positions, after ozone.
            val daily = DailyData(dailyTime, dailySummary, dailyIcon, dailyPrecipType,
                    dailyTemperature, dailyFeelTemperature, dailyHumidity,
                    dailyPressure, dailyWindSpeed, dailyOzone,
                    dailySunriseTime, dailySunsetTime)
            dailyWeatherList.add(daily)
        }

        // Hand the daily forecast over to the daily weather screen
        if (dailyWeatherList.size > 0) {
            val intent = Intent("com.kestrel.dailyWeatherFragment")
            // An ArrayList is Serializable, so this resolves to the Serializable overload of
            // putExtra.
            intent.putExtra("dailyWeatherList", dailyWeatherList)
            mActivity!!.sendBroadcast(intent)
        }

        // The hourly data are drawn before the current conditions. If the current rendering
        // throws, the strip and chart are already set.
        printHourlyWeatherData(hourlyWeatherList)
        printCurrentWeatherData(currentWeatherList)
    }

    /**
     * The parameter is the same shared list passed in from parseJsonResponse. Every value comes
     * from its single element, and every row is shown or hidden according to whether it still
     * holds its sentinel.
     */
    private fun printCurrentWeatherData(currentWeatherList: ArrayList<Currently>) {
        // Paper is initialised again here, before the writes below.
        Paper.init(mActivity)

        if (mCurrentCityName != null) {
            mCurrentCityTv!!.text = mCurrentCityName
        }

        val temperature = currentWeatherList[0].temperature
        val precipType = currentWeatherList[0].precipType
        var icon = currentWeatherList[0].icon
        val humidity = currentWeatherList[0].humidity
        val pressure = currentWeatherList[0].pressure
        val windspeed = currentWeatherList[0].windSpeed

        mLastUpdateTv!!.text = "Update at: $myTime"
        // Stores the update time, the formatted temperature and the icon resource under
        // "updateTime", "temperature" and "image". This class writes these keys but never reads
        // them.
        Paper.book().write("updateTime", myTime)

        // The Celsius text is cut off at the decimal point rather than rounded. If the conversion
        // gives 22.7, the text "22.7" has its "." at index 2, so the label becomes "22℃". A value
        // of -3.4 gives "-3℃".
        if (!temperature.equals(DEFAULT_DOUBLE_NUM)) {
            val actualValue = TempatureUtil.fahrenheitIntoCelsius(temperature).toString()
            val decimalPoint = actualValue.indexOf(".")
            val myActualValue = actualValue.substring(0, decimalPoint) + '\u2103'
            val spannableString = SpannableString(myActualValue)
            // The digits keep normal size. The final ℃ character is drawn at half size and raised
            // as a superscript.
            spannableString.setSpan(RelativeSizeSpan(1f), 0, myActualValue.length - 1, 0)
            spannableString.setSpan(RelativeSizeSpan(.5f), myActualValue.length - 1, myActualValue.length, 0)
            spannableString.setSpan(SuperscriptSpan(), myActualValue.length - 1, myActualValue.length, 0)

            mCurrentTemp!!.text = spannableString
            Paper.book().write("temperature", spannableString)
        }
        // The precipitation label is shown only when the reply carried a precipType.
        if (precipType!! != DEFAULT_VALUE) {
            mPrecipTypeTv!!.visibility = View.VISIBLE
            mPrecipTypeTv!!.text = precipType
        } else {
            mPrecipTypeTv!!.visibility = View.GONE
        }
        if (!humidity.equals(DEFAULT_DOUBLE_NUM)) {
            mHumidityLayout!!.visibility = View.VISIBLE
            // The stored value is shown unchanged, followed by a % sign.
            mHumidityTv!!.text = humidity.toString() + "%"
        } else {
            mHumidityLayout!!.visibility = View.GONE
        }
        if (!pressure.equals(DEFAULT_DOUBLE_NUM)) {
            mPressureLayout!!.visibility = View.VISIBLE
            // The stored pressure is shown as it is, with an "hPa" suffix.
            mPressureTv!!.text = "$pressure hPa"
        } else {
            mPressureLayout!!.visibility = View.GONE
        }
        if (!windspeed.equals(DEFAULT_DOUBLE_NUM)) {
            mWindSpeedLayout!!.visibility = View.VISIBLE
            // The stored wind speed is shown as it is, with an "m/s" suffix.
            mWindSpeedTv!!.text = "$windspeed m/s"
        } else {
            mWindSpeedLayout!!.visibility = View.GONE
        }
        // The icon name is lowercased and trimmed before it is matched against the DarkApiConstant
        // names. A name that matches none of them leaves currentDrawable at 0, and 0 is also what
        // gets cached.
        if (icon!! != DEFAULT_VALUE) {
            mTempIconImg!!.visibility = View.VISIBLE
            icon = icon.toLowerCase()
            val myIcon = icon.trim()
            var currentDrawable = 0
            if (myIcon == DarkApiConstant.CLEAR_DAY) {
                currentDrawable = R.drawable.clear_day
            } else if (myIcon == DarkApiConstant.CLEAR_NIGHT) {
                currentDrawable = R.drawable.clear_night
            } else if (myIcon == DarkApiConstant.CLOUDY) {
                currentDrawable = R.drawable.cloudy
            } else if (myIcon == DarkApiConstant.FOG) {
                currentDrawable = R.drawable.fog
            } else if (myIcon == DarkApiConstant.PARTLY_CLOUDY_DAY) {
                currentDrawable = R.drawable.partly_cloudy_day
            } else if (myIcon == DarkApiConstant.PARTLY_CLOUDY_NIGHT) {
                currentDrawable = R.drawable.partly_cloudy_night
            } else if (myIcon == DarkApiConstant.RAIN) {
                currentDrawable = R.drawable.rain
            } else if (myIcon == DarkApiConstant.SLEET) {
                currentDrawable = R.drawable.sleet
            } else if (myIcon == DarkApiConstant.SNOW) {
                currentDrawable = R.drawable.snow
            } else if (myIcon == DarkApiConstant.WIND) {
                currentDrawable = R.drawable.wind
            }
            mTempIconImg!!.setImageResource(currentDrawable)
            Paper.book().write("image", currentDrawable)
        } else {
            mTempIconImg!!.visibility = View.GONE
        }
    }

    /**
     * The adapter is replaced only when there are hourly entries; with none, the strip keeps its
     * previous adapter. The chart always gets a new adapter, which is empty when the list is
     * empty.
     */
    private fun printHourlyWeatherData(hourlyWeatherList: ArrayList<Hourly>) {
        if (hourlyWeatherList.size > 0) {
            val adapter = HourlyWeatherAdapter(mActivity!!, hourlyWeatherList, this)
            mRecyclerView!!.adapter = adapter
        }
        val data = FloatArray(hourlyWeatherList.size)
        for (i in hourlyWeatherList.indices) {
            // Chart points are the raw hourly temperatures, in list order. The scrub listener
            // converts them to Celsius only when it displays a value.
            data[i] = hourlyWeatherList[i].temperature.toFloat()
        }
        sparkView!!.adapter = SparkViewAdapter(data)
    }

    /**
     * Called by the host when a city is picked. The name and coordinates replace the current ones,
     * and the data are refetched with no network check. progressDialog must already exist, which
     * means updateDisplay must have run.
     */
    override fun onAutoCompleteTextViewData(cityName: String, latitude: Double, longitude: Double) {
        mCurrentCityName = cityName
        mLatitude = latitude
        mLongitude = longitude
        weatherUrl = Constants.WEATHER_URL + mLatitude + "," + mLongitude
        fetchWeatherData()
    }

    /**
     * Picks the location with the same rule as onCreateView, then refetches straight away without
     * checking the network.
     */
    override fun onRefreshWeatherData() {
        if (LocationService.mLatitude != 0.0 && LocationService.mLongitude != 0.0 && LocationService.mCurrentCityName != null) {
            mLatitude = LocationService.mLatitude!!
            mLongitude = LocationService.mLongitude!!
            mCurrentCityName = LocationService.mCurrentCityName!!
        } else {
            mLatitude = DEFAULT_LAT
            mLongitude = DEFAULT_LONG
        }
        weatherUrl = Constants.WEATHER_URL + mLatitude + "," + mLongitude
        fetchWeatherData()
    }

    /**
     * Shows the shared dialog and queues a high-priority GET for weatherUrl. A non-empty reply is
     * cached with its time and then parsed; failures go to WeatherErrorListener. Both
     * progressDialog and weatherUrl must be set before this is called.
     */
    fun fetchWeatherData() {
        progressDialog!!.setMessage("Please wait,getting Weather Data")
        progressDialog!!.show()

        val stringRequest = object : StringRequest(Request.Method.GET, weatherUrl, Response.Listener { response ->
            if (response != null && response.isNotEmpty()) {
                val preference = AppPreference(mActivity!!)
                // Clears the old cache before the new reply is written.
                if (preference.response != null) {
                    preference.clearPreference()
                }
                // The reply is cached before it is parsed, so the new text is stored even if
                // parsing later throws.
                preference.response = response
                // The time comes from the arrival of the reply, not from when the request was
                // sent, and updateDisplay's offline path shows this cached time.
                myTime = SimpleDateFormat("hh:mm aa").format(Date())
                preference.setLastUpdateTime(myTime!!)
                parseJsonResponse(response)
            }
        }, WeatherErrorListener) {
            // HIGH priority lets this request be handled ahead of lower-priority requests waiting
            // in the same Volley queue.
            override fun getPriority(): Request.Priority {
                return Request.Priority.HIGH
            }
        }
        // The request goes through the queue held by the Singleton for this activity.
        Singleton.getInstance(mActivity!!).addToRequestQueue(stringRequest)
    }

    /**
     * Links the detail sheet to speech input. Expanding the sheet starts the host's recognizer and
     * collapsing it cancels that recognizer. Both casts assume the host is a WeatherActivity.
     */
    private inner class BottomSheetCallbackOnCreateView : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            when (newState) {
                // Any exception thrown while starting the recognizer is caught and ignored, so the
                // sheet still expands.
                BottomSheetBehavior.STATE_EXPANDED ->
                    try {
                        (activity as WeatherActivity).setSpeechRecognizer()
                    } catch (ex: Exception) {

                    }

                BottomSheetBehavior.STATE_COLLAPSED ->
                    (activity as WeatherActivity).cancelSpeechRecognizer()
            }
        }

        /**
         * Slide progress is not used.
         */
        override fun onSlide(view: View, v: Float) {
        }
    }

    /**
     * Fills the detail sheet for the tapped hour. position indexes the same hourlyWeatherList that
     * the strip adapter was given. Setting the peek height to 600 makes the sheet visible.
     */
    override fun displayHourlyWeatherInfo(position: Int) {
        bottomSheetBehavior!!.peekHeight = 600
        if (hourlyWeatherList.size > 0) {

            val temperature = hourlyWeatherList[position].temperature
            val precipType = hourlyWeatherList[position].precipType
            var icon = hourlyWeatherList[position].icon
            val humidity = hourlyWeatherList[position].humidity
            val pressure = hourlyWeatherList[position].pressure
            val windspeed = hourlyWeatherList[position].windSpeed

            // Raw values are written first, and the branches below replace them with formatted
            // text. When the temperature is exactly 0.0, the raw "0.0" stays in the label.
            tvHourlyTemp!!.text = hourlyWeatherList[position].temperature.toString()
            tvHourlyWindsp!!.text = hourlyWeatherList[position].windSpeed.toString()
            tvHourlyHum!!.text = hourlyWeatherList[position].humidity.toString()
            tvHourlyPress!!.text = hourlyWeatherList[position].pressure.toString()

            // Uses the same cut-off Celsius formatting and half-size superscript ℃ as the
            // current-conditions label.
            if (!temperature.equals(DEFAULT_DOUBLE_NUM)) {
                val actualValue = TempatureUtil.fahrenheitIntoCelsius(temperature).toString()
                val decimalPoint = actualValue.indexOf(".")
                val myActualValue = actualValue.substring(0, decimalPoint) + '\u2103'
                val spannableString = SpannableString(myActualValue)
                spannableString.setSpan(RelativeSizeSpan(1f), 0, myActualValue.length - 1, 0)
                spannableString.setSpan(RelativeSizeSpan(.5f), myActualValue.length - 1, myActualValue.length, 0)
                spannableString.setSpan(SuperscriptSpan(), myActualValue.length - 1, myActualValue.length, 0)

                tvHourlyTemp!!.text = spannableString
            }
            if (precipType!! != DEFAULT_VALUE) {
                tvHrPrecipType!!.visibility = View.VISIBLE
                tvHrPrecipType!!.text = precipType
            } else {
                tvHrPrecipType!!.visibility = View.GONE
            }
            if (humidity != DEFAULT_DOUBLE_NUM) {
                layoutHrHumidity!!.visibility = View.VISIBLE
                tvHourlyHum!!.text = humidity.toString() + "%"
            } else {
                layoutHrHumidity!!.visibility = View.GONE
            }
            if (pressure != DEFAULT_DOUBLE_NUM) {
                layoutHrPressure!!.visibility = View.VISIBLE
                tvHourlyPress!!.text = "$pressure hPa"
            } else {
                layoutHrPressure!!.visibility = View.GONE
            }
            if (windspeed != DEFAULT_DOUBLE_NUM) {
                layoutHrWindSpeed!!.visibility = View.VISIBLE
                tvHourlyWindsp!!.text = "$windspeed m/s"
            } else {
                layoutHrWindSpeed!!.visibility = View.GONE
            }
            // The icon is matched the same way as for the current conditions, but this drawable is
            // not cached.
            if (icon!! != DEFAULT_VALUE) {
                imgHrTemperature!!.visibility = View.VISIBLE
                icon = icon.toLowerCase()
                val myIcon = icon.trim()
                var currentDrawable = 0
                if (myIcon == DarkApiConstant.CLEAR_DAY) {
                    currentDrawable = R.drawable.clear_day
                } else if (myIcon == DarkApiConstant.CLEAR_NIGHT) {
                    currentDrawable = R.drawable.clear_night
                } else if (myIcon == DarkApiConstant.CLOUDY) {
                    currentDrawable = R.drawable.cloudy
                } else if (myIcon == DarkApiConstant.FOG) {
                    currentDrawable = R.drawable.fog
                } else if (myIcon == DarkApiConstant.PARTLY_CLOUDY_DAY) {
                    currentDrawable = R.drawable.partly_cloudy_day
                } else if (myIcon == DarkApiConstant.PARTLY_CLOUDY_NIGHT) {
                    currentDrawable = R.drawable.partly_cloudy_night
                } else if (myIcon == DarkApiConstant.RAIN) {
                    currentDrawable = R.drawable.rain
                } else if (myIcon == DarkApiConstant.SLEET) {
                    currentDrawable = R.drawable.sleet
                } else if (myIcon == DarkApiConstant.SNOW) {
                    currentDrawable = R.drawable.snow
                } else if (myIcon == DarkApiConstant.WIND) {
                    currentDrawable = R.drawable.wind
                }
                imgHrTemperature!!.setImageResource(currentDrawable)
            } else {
                imgHrTemperature!!.visibility = View.GONE
            }
            // The summary row is shown only when the hour carried a "summary" key.
            if (hourlyWeatherList[position].summary != DEFAULT_VALUE) {
                layoutHrSummary!!.visibility = View.VISIBLE
                tvHrSummary!!.text = hourlyWeatherList[position].summary
            } else {
                layoutHrSummary!!.visibility = View.GONE
            }

        }
    }

    /**
     * Everything here is static. One set of views, lists, dialog and update time is shared by
     * every instance of this fragment and outlives its view. Each onCreateView rebinds the views,
     * and each parse clears and refills the lists.
     */
    companion object {
        private var mCurrentTemp: TextView? = null
        private var tvHourlyTemp: TextView? = null
        private var tvHrSummary: TextView? = null
        private var tvHrPrecipType: TextView? = null
        private var tvHourlyPress: TextView? = null
        private var tvHourlyHum: TextView? = null
        private var tvHourlyWindsp: TextView? = null
        private var mPressureTv: TextView? = null
        private var mHumidityTv: TextView? = null
        private var mWindSpeedTv: TextView? = null
        private var mPrecipTypeTv: TextView? = null
        private var mLastUpdateTv: TextView? = null
        private var mCurrentCityTv: TextView? = null
        private var imgHrTemperature: ImageView? = null
        private var mTempIconImg: ImageView? = null
        private var mPressureLayout: LinearLayout? = null
        private var mHumidityLayout: LinearLayout? = null
        private var mWindSpeedLayout: LinearLayout? = null
        private var layoutHrHumidity: LinearLayout? = null
        private var layoutHrPressure: LinearLayout? = null
        private var layoutHrWindSpeed: LinearLayout? = null
        private var layoutHrSummary: LinearLayout? = null
        private var sparkView: SparkView? = null
        private var mActivity: Activity? = null
        /**
         * Left internal so that other code in the module can reach the detail sheet's behaviour.
         */
        internal var bottomSheetBehavior: BottomSheetBehavior<View>? = null
        private var mRecyclerView: RecyclerView? = null
        private var layoutNoInternet: LinearLayout? = null
        private var layoutDataParent: LinearLayout? = null
        /**
         * Replaced on each updateDisplay call, shown by fetchWeatherData and by the offline path,
         * and dismissed by parseJsonResponse.
         */
        internal var progressDialog: ProgressDialog? = null
        /**
         * Set by updateDisplay and by the fetch reply handler. Read when the "Update at" label is
         * drawn.
         */
        private var myTime: String? = null
        /**
         * Holds at most one element, the current conditions from the latest parse.
         */
        private var currentWeatherList = ArrayList<Currently>()
        /**
         * Filled from the "daily" array and then broadcast as the intent extra.
         */
        private var dailyWeatherList = ArrayList<DailyData>()
        /**
         * Read by the hourly strip, the chart and displayHourlyWeatherInfo.
         */
        private var hourlyWeatherList = ArrayList<Hourly>()
    }
}
