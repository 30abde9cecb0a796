/*
 * Runs as a started, unbound service that listens to every location provider enabled when it is
 * created. Each fix is copied into companion fields that other screens read directly. The
 * coordinates are written on the thread that delivers the fix, and the city name follows later
 * from a background geocoder lookup. Destroying the service unregisters the listener, after which
 * the fields keep their last values.
 */
package com.garvevo.weatherapp.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import java.io.IOException

// Follows the device location; the weather screen reads it from the companion
class LocationService : Service(), LocationListener {

    private var locationManager: LocationManager? = null
    lateinit var geocoder: Geocoder

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        geocoder = Geocoder(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only providers enabled at this moment are followed, each throttled to 60 seconds and
        // 1000 metres. Registering needs the location permission, which the tests grant before
        // creating the service.
        for (provider in locationManager!!.getProviders(true))
            locationManager!!.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this)
    }

    override fun onLocationChanged(location: Location) {
        mLatitude = location.latitude
        mLongitude = location.longitude
        // the geocoder looks the city up over the network: off the main thread
        Thread {
            try {
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (!addresses.isNullOrEmpty())
                    // On an I/O failure or an empty result the previous city name stays; a found
                    // address may still carry a null locality.
                    mCurrentCityName = addresses[0].locality
            } catch (e: IOException) {
            }
        }.start()
    }

    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        private const val MIN_TIME = 60000L
        private const val MIN_DISTANCE = 1000f

        /**
         * These start at 0.0 rather than null, so a reader sees 0,0 until the first fix arrives.
         */
        var mLatitude: Double? = 0.0
        var mLongitude: Double? = 0.0
        /**
         * Volatile because the geocoder thread writes it while the main thread reads it.
         */
        @Volatile
        var mCurrentCityName: String? = null
    }
}
