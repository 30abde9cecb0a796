/*
 * Checks LocationService against Robolectric's location manager and geocoder. A simulated GPS fix
 * must be copied into the companion coordinates at once, and its city must follow from the
 * background lookup. After destroy, a further fix must change nothing. The finally block resets
 * the companion, which would otherwise carry this test's values into later tests.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.garvevo.weatherapp.service.LocationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    @Test
    fun keepsTheDeviceLocationAndItsCity() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Only create is run, which is where the service registers for updates; the permissions
        // above must already be granted.
        val controller = Robolectric.buildService(LocationService::class.java).create()
        val address = Address(Locale.US).apply { locality = "Islamabad" }
        // This must come after create because the geocoder is made in onCreate; the one address
        // with a locality is what the lookup will return.
        shadowOf(controller.get().geocoder).setFromLocation(listOf(address))

        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.68; longitude = 73.04 }
        try {
            shadowOf(locationManager).simulateLocation(location)
            shadowOf(Looper.getMainLooper()).idle()
            // A delta of 0.0 demands exactly the values of the fix.
            assertEquals(33.68, LocationService.mLatitude!!, 0.0)
            assertEquals(73.04, LocationService.mLongitude!!, 0.0)
            idleUntil { LocationService.mCurrentCityName == "Islamabad" }   // looked up off the main thread

            // once destroyed it follows no more
            controller.destroy()
            // Latitude 1.0 would overwrite 33.68 if the listener were still registered.
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0 })
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(33.68, LocationService.mLatitude!!, 0.0)
        } finally {
            forgetDeviceLocation()
        }
    }
}
