/*
 * Handles failed Volley requests by closing CurrentWeatherFragment's shared progress dialog if it
 * is showing, then logging the error message; progressDialog must already be set.
 */
package com.garvevo.weatherapp.fragments

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

object WeatherErrorListener : Response.ErrorListener{
    override fun onErrorResponse(error: VolleyError) {
        if(CurrentWeatherFragment.progressDialog!!.isShowing)
            CurrentWeatherFragment.progressDialog!!.dismiss()

        Log.d("kestrel", "error: ${error.message}")
    }

}
