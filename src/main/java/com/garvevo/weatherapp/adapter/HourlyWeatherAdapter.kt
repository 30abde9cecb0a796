/*
 * Binds a list of Hourly records into RecyclerView rows and reports row taps back through
 * HourlyInterface. Each row shows a formatted time and an icon chosen from the record's icon
 * string. onCreateViewHolder inflates the row layout into an HourlyWeatherViewHolder, and
 * onBindViewHolder fills it for one position. getItemCount sizes the list from the same ArrayList
 * the constructor receives.
 */
package com.garvevo.weatherapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garvevo.weatherapp.Pojo.Hourly
import com.garvevo.weatherapp.R
import com.garvevo.weatherapp.utils.DarkApiConstant
import com.garvevo.weatherapp.utils.TimeConverator

class HourlyWeatherAdapter(ctx: Context, hourlyData: ArrayList<Hourly>
                           , hrInterface: HourlyInterface)
    : RecyclerView.Adapter<HourlyWeatherViewHolder>() {

    var context: Context? = ctx
    var weatherHourlyList: ArrayList<Hourly>? = hourlyData
    /**
     * Assigned in init from the constructor argument, so it is non-null once construction
     * finishes; the click handler's non-null assertion relies on that.
     */
    var hourlyInterface: HourlyInterface?= null
    init{
        this.hourlyInterface = hrInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyWeatherViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.single_row_hourly_weather, parent, false)
        return HourlyWeatherViewHolder(v)
    }

    override fun onBindViewHolder(holder: HourlyWeatherViewHolder, position: Int) {
        holder.tvHourlyTime.text = TimeConverator.secondsToHours(weatherHourlyList!![position].time)

        // The icon string is lower-cased and trimmed before matching. A null icon throws here, and
        // a value matching none of the DarkApiConstant branches leaves the image view unchanged.
        when(weatherHourlyList!![position].icon!!.toLowerCase().trim()){
            DarkApiConstant.CLEAR_DAY -> holder.imageView.setImageResource(R.drawable.clear_day)
            DarkApiConstant.CLEAR_NIGHT -> holder.imageView.setImageResource(R.drawable.clear_night)
            DarkApiConstant.CLOUDY -> holder.imageView.setImageResource(R.drawable.cloudy)
            DarkApiConstant.FOG -> holder.imageView.setImageResource(R.drawable.fog)
            DarkApiConstant.PARTLY_CLOUDY_DAY -> holder.imageView.setImageResource(R.drawable.partly_cloudy_day)
            DarkApiConstant.PARTLY_CLOUDY_NIGHT -> holder.imageView.setImageResource(R.drawable.partly_cloudy_night)
            DarkApiConstant.RAIN -> holder.imageView.setImageResource(R.drawable.rain)
            DarkApiConstant.SLEET -> holder.imageView.setImageResource(R.drawable.sleet)
            DarkApiConstant.SNOW -> holder.imageView.setImageResource(R.drawable.snow)
            DarkApiConstant.WIND -> holder.imageView.setImageResource(R.drawable.wind)
        }
        // The listener is replaced on every bind and passes to the host the position given to this
        // bind call.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hourlyInterface!!.displayHourlyWeatherInfo(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return weatherHourlyList!!.size
    }
    interface HourlyInterface{
        fun displayHourlyWeatherInfo(position: Int)
    }
}
