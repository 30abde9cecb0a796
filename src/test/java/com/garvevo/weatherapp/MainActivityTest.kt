/*
 * Exercises MainActivity through Robolectric shadows. The tests cover starting and stopping
 * LocationService, the GPS prompt when that provider is off and a second permission request after
 * a denial. They also check what the weather, share and rate buttons launch. startMain grants
 * location first so Dexter answers without opening its own activity, and goOffline clears the
 * active network. Each test reads the recorded next started activity, service or toast rather than
 * a drawn screen.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.garvevo.weatherapp.service.LocationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    // Starts MainActivity with the location permissions granted, so Dexter answers at once
    private fun startMain(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): MainActivity {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun goOffline() {
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the share button is expected to show a toast instead of
        // sending.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
    }

    @Test
    fun startsLocationServiceAsksForGpsAndHidesTheFailedBanner() {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With the GPS provider reported off, starting the screen is expected to raise the "Turn
        // on GPS" dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = startMain(controller)

        // The ad view is expected to be hidden right after start, and the service started must be
        // LocationService.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
        assertEquals(LocationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)

        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Turn on GPS", shadowOf(alert).title)
        // The positive button must lead to the system's location source settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // Destroying the screen must stop the service it started.
        controller.destroy()
        assertEquals(LocationService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
    }

    @Test
    fun asksForTheLocationAgainAfterAnEarlierDenial() {
        // The setup call starts Dexter's own activity; the helper finishes that request with a
        // grant, after which the service start follows.
        grantOnSecondAsking(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Robolectric.buildActivity(MainActivity::class.java).setup()
        }
        assertEquals(LocationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
    }

    @Test
    fun weatherButtonOpensWeatherActivity() {
        val main = startMain()
        main.findViewById<View>(R.id.btnWeather).performClick()
        assertEquals(WeatherActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareSendsTheMessageWithThePackageOrToastsOffline() {
        val main = startMain()
        main.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The shared text is the share_message string followed directly by the package name.
        assertEquals(main.getString(R.string.share_message) + "com.garvevo.weatherapp", share.getStringExtra(Intent.EXTRA_TEXT))

        goOffline()
        main.findViewById<View>(R.id.btnShare).performClick()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateOpensTheMarketOrElseThePlayStorePage() {
        val main = startMain()
        main.findViewById<View>(R.id.btnRateUs).performClick()
        // By default Robolectric records any started intent without resolving it, so the market
        // link is what gets started.
        assertEquals(Uri.parse("market://details?id=com.garvevo.weatherapp"), shadowOf(main).nextStartedActivity.data)

        // no market app: only a browser answers
        val page = Uri.parse("https://play.google.com/store/apps/details?id=com.garvevo.weatherapp")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, page), browser)
        // With checkActivities on, starting an intent that nothing resolves throws. The market
        // link therefore fails, and only the web page registered for the browser above can open.
        shadowOf(application).checkActivities(true)
        main.findViewById<View>(R.id.btnRateUs).performClick()
        assertEquals(page, shadowOf(main).nextStartedActivity.data)
    }
}
