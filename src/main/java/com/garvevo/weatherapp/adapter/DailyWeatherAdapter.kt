/*
 * Binds a list of DailyData into RecyclerView rows. onCreateViewHolder inflates the daily row
 * layout into a DailyWeatherHolder, and onBindViewHolder fills that holder's views from the item
 * at the given position. Times go through TimeConverator, the temperature is converted from
 * Fahrenheit to Celsius and styled with spans, and the icon string selects a drawable. The context
 * and list set in init are dereferenced with !! by these methods.
 */
package com.garvevo.weatherapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garvevo.weatherapp.Pojo.DailyData
import com.garvevo.weatherapp.R
import com.garvevo.weatherapp.utils.DarkApiConstant
import com.garvevo.weatherapp.utils.TempatureUtil
import com.garvevo.weatherapp.utils.TimeConverator
import java.util.ArrayList

class DailyWeatherAdapter(ctx: Context, weatherList: ArrayList<DailyData>): RecyclerView.Adapter<DailyWeatherHolder>() {

    /**
     * Used only to obtain a LayoutInflater in onCreateViewHolder.
     */
    var context: Context? = null
    /**
     * Holds the caller's list by reference, so the item count and bindings follow whatever it
     * contains when RecyclerView asks.
     */
    var dailyWeatherList: ArrayList<DailyData>? = null

    init {
        context= ctx
        dailyWeatherList = weatherList
    }

    override fun getItemCount(): Int {
           return dailyWeatherList!!.size
    }

    override fun onBindViewHolder(holder: DailyWeatherHolder, position: Int) {
        val temperature = dailyWeatherList!![position].temperature
        val icon = dailyWeatherList!![position].icon
        val humidity = dailyWeatherList!![position].humidity
        val pressure = dailyWeatherList!![position].pressure
        val windSpeed = dailyWeatherList!![position].windSpeed
        val sunRise = dailyWeatherList!![position].sunRise
        val sunSet = dailyWeatherList!![position].sunSet
        val time = dailyWeatherList!![position].time
        val summary = dailyWeatherList!![position].summary

        holder.tvDay.text = TimeConverator.secondsToDays(time)
        holder.tvTime.text = TimeConverator.secondsToDate(time)
        // sunRise and sunSet are nullable in DailyData, so !! throws here if either is null.
        holder.tvSunRise.text = TimeConverator.secondsToHours(sunRise!!)
        holder.tvSunSet.text = TimeConverator.secondsToHours(sunSet!!)
        holder.tvHumidity.text = humidity.toString() + "%"
        holder.tvPressure.text = pressure.toString() + " hPa"
        holder.tvWindSpeed.text = windSpeed.toString() + " m/s"
        holder.tvSummary.text = summary.toString()
        // The Double's text is cut at its first "." rather than rounded. For example, 21.7 becomes
        // "21" and -0.4 becomes "-0".
        val celsiusTemperature = TempatureUtil.fahrenheitIntoCelsius(temperature).toString()
        val decimalPoint = celsiusTemperature.indexOf(".")
        val actualTemperature:String = celsiusTemperature.substring(0, decimalPoint)
        val temperatureText = "$actualTemperature\u2103"

        // The number keeps full size while the Celsius sign is shrunk to half and raised. For
        // "21℃" the last two spans cover index 2 to 3.
        val spannable = SpannableString(temperatureText)
        spannable.setSpan(RelativeSizeSpan(1.0f), 0, actualTemperature.length, 0) // set size
        spannable.setSpan(RelativeSizeSpan(0.5f), actualTemperature.length, temperatureText.length, 0)
        spannable.setSpan(SuperscriptSpan(), actualTemperature.length, temperatureText.length, 0) // set superscript

        holder.tvTemperature.text = spannable

        // The icon is lowercased and trimmed before matching DarkApiConstant values, and a null
        // icon throws. A value matching no branch leaves the ImageView unchanged from its previous
        // binding.
        when (icon!!.toLowerCase().trim()){
            DarkApiConstant.CLEAR_DAY ->  holder.imgTemperature.setImageResource(R.drawable.clear_day)
            DarkApiConstant.CLEAR_NIGHT ->  holder.imgTemperature.setImageResource(R.drawable.clear_night)
            DarkApiConstant.CLOUDY ->  holder.imgTemperature.setImageResource(R.drawable.cloudy)
            DarkApiConstant.FOG ->  holder.imgTemperature.setImageResource(R.drawable.fog)
            DarkApiConstant.PARTLY_CLOUDY_DAY ->  holder.imgTemperature.setImageResource(R.drawable.partly_cloudy_day)
            DarkApiConstant.PARTLY_CLOUDY_NIGHT ->  holder.imgTemperature.setImageResource(R.drawable.partly_cloudy_night)
            DarkApiConstant.RAIN ->  holder.imgTemperature.setImageResource(R.drawable.rain)
            DarkApiConstant.SLEET ->  holder.imgTemperature.setImageResource(R.drawable.sleet)
            DarkApiConstant.SNOW ->  holder.imgTemperature.setImageResource(R.drawable.snow)
            DarkApiConstant.WIND ->  holder.imgTemperature.setImageResource(R.drawable.wind)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyWeatherHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val inflater = LayoutInflater.from(context!!)
        val root = inflater.inflate(R.layout.single_row_dialy_weather_data, parent, false)

        return DailyWeatherHolder(root)
    }
}
