/*
 * Caches one hourly row's time label and icon image, found once per inflated row and reused on
 * each bind, plus the row root used for click handling.
 */
package com.garvevo.weatherapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garvevo.weatherapp.R

class HourlyWeatherViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
    var tvHourlyTime: TextView
    var imageView: ImageView
    val view: View
    init {
        view = itemView
        imageView = itemView.findViewById(R.id.imgHourly)
        tvHourlyTime = itemView.findViewById(R.id.tvHourlyTime)
    }
}
