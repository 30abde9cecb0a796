/*
 * Drives the whole app under Robolectric the way a user would. It points weather.url at the local
 * forecast server, grants location and starts the package's launch activity. It lets three seconds
 * pass so the splash screen hands over, then opens the weather screen from the main screen's
 * button. It prints every visible text of each screen and of both tabs. launch turns each recorded
 * started intent into a real activity, and show lays out a view tree before texts walks it.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The start: runs the app under Robolectric, its host here, with weather.url pointed at the forecast
// stand-in on the shipped samples, and prints each screen's visible texts.
// Not named *Test, so `mvn test` skips it; run it with `mvn test -Dtest=AppLauncher`.
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        Forecasts.serve()
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        val splash = launch(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val main = launch(shadowOf(splash).nextStartedActivity)

        main.findViewById<View>(R.id.btnWeather).performClick()
        val weather = launch(shadowOf(main).nextStartedActivity) as WeatherActivity
        // The forecast arrives on other threads, so the run polls until the current temperature
        // text is filled before reading the tabs.
        idleUntil { weather.findViewById<TextView>(R.id.tvCurrentTemperature).text.isNotEmpty() }
        val pages = weather.findViewById<ViewPager>(R.id.viewPager)
        // Pages 0 and 1 are the two tabs; reading fragments[page] relies on the fragment manager
        // listing them in page order.
        for (page in 0..1) {
            pages.currentItem = page
            shadowOf(Looper.getMainLooper()).idle()
            show("WeatherActivity: ${pages.adapter!!.getPageTitle(page)} tab",
                    weather.supportFragmentManager.fragments[page].view!!)
        }
    }

    private fun launch(intent: Intent): Activity {
        // The class is loaded from the intent's component name. setup runs the activity through
        // create, start and resume, and then the main looper is drained of posted work.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(activity.javaClass.simpleName, activity.window.decorView)
        return activity
    }

    private fun show(screen: String, view: View) {
        // Measuring with unspecified sizes and laying out into a 1080 by 4000 box gives every view
        // real bounds before its texts are read.
        view.run { measure(0, 0); layout(0, 0, 1080, 4000) }
        println("== $screen")
        texts(view).forEach { println("   $it") }
    }

    /**
     * Walks the tree depth-first, skipping any view that is not VISIBLE together with its
     * children. Buttons count as TextViews, and line breaks are printed as " | " so each text
     * stays on one line.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().replace("\n", " | "))
        else -> emptyList()
    }
}
