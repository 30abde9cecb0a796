/*
 * Looks up the views of one daily weather row once, when the holder is created, so
 * DailyWeatherAdapter.onBindViewHolder can set text and images without searching the layout on
 * each bind. Each ID must exist in the inflated row layout; otherwise the property holds null and
 * binding throws.
 */
package com.garvevo.weatherapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garvevo.weatherapp.R

class DailyWeatherHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    var tvTemperature = itemView.findViewById<TextView>(R.id.tvDailyWeatherTemperature)
    var tvDay = itemView.findViewById<TextView>(R.id.tvDailyWeatherDay)
    var tvTime = itemView.findViewById<TextView>(R.id.tvDailyWeatherTime)
    var tvHumidity = itemView.findViewById<TextView>(R.id.tvDailyHumidity)
    var tvWindSpeed = itemView.findViewById<TextView>(R.id.tvDailyWindSpeed)
    var tvPressure = itemView.findViewById<TextView>(R.id.tvDailyPressure)
    var tvSunRise = itemView.findViewById<TextView>(R.id.tvDailySunRise)
    var tvSunSet = itemView.findViewById<TextView>(R.id.tvDailySunset)
    var tvSummary = itemView.findViewById<TextView>(R.id.tvDailySummary)
    var imgTemperature = itemView.findViewById<ImageView>(R.id.imgDailyTemperature)
}
