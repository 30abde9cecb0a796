package com.garvevo.weatherapp

import android.os.Looper
import com.garvevo.weatherapp.service.LocationService
import com.karumi.dexter.DexterActivity
import darksky.DarkSkyServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// The forecast stand-in on the shipped samples, and weather.url pointed at it
object Forecasts {
    /**
     * Port 0 lets the system pick a free port. Lazy, so one server is shared by all tests in the
     * JVM.
     */
    private val server by lazy { DarkSkyServer.start(0, File("stubs/forecast-server/forecasts")) }

    fun serve() {
        // Each call points weather.url at that same server's actual port.
        System.setProperty("weather.url", "http://127.0.0.1:${server.address.port}/forecast/test-key/")
    }
}

// Runs the main looper until the condition holds (Volley answers from its own threads)
fun idleUntil(condition: () -> Boolean) {
    // Polls every 10 ms for up to 10 s, idling the main looper so callbacks posted by Volley run.
    val deadline = System.currentTimeMillis() + 10000
    while (!condition()) {
        // Throws IllegalStateException("timed out") once the deadline passes.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

// LocationService keeps the device location in its companion, which outlives a test
fun forgetDeviceLocation() {
    LocationService.mLatitude = 0.0
    LocationService.mLongitude = 0.0
    LocationService.mCurrentCityName = null
}

// Permissions the user denied once before: Dexter shows its rationale, asks again, and this time they are granted
fun grantOnSecondAsking(permissions: Array<String>, ask: () -> Unit) {
    val application = RuntimeEnvironment.getApplication()
    for (permission in permissions)
        // A rationale makes Dexter call onPermissionRationaleShouldBeShown before asking again.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(permission, true)
    ask()
    // Dexter asks through its own DexterActivity, which is built here from the intent it started.
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(application).nextStartedActivity).setup().get()
    val request = shadowOf(dexter).lastRequestedPermission
    shadowOf(application).grantPermissions(*permissions)
    // Zeros are PERMISSION_GRANTED for every permission asked.
    dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(permissions.size))
    shadowOf(Looper.getMainLooper()).idle()
}
