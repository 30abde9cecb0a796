/*
 * Checks that the home screen widget shows the temperature, update time and icon last written to
 * Paper, and that tapping it opens the splash screen. A widget created before anything is stored
 * has no icon. One created after the writes shows them, with the update line followed by today's
 * date.
 */
package com.garvevo.weatherapp

import android.appwidget.AppWidgetManager
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WeatherWidgetTest {

    @Test
    fun showsTheLastForecastAndOpensTheSplashScreen() {
        val application = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(application))
        // added before any forecast was stored: no icon yet
        val early = widgets.getViewFor(widgets.createWidget(WeatherWidget::class.java, R.layout.weather_widget))
        assertEquals(null, early.findViewById<ImageView>(R.id.imgWidget).drawable)

        Paper.init(application)
        // These are the same keys the weather screen writes after a fetch.
        Paper.book().write("temperature", SpannableString("21\u2103"))
        Paper.book().write("updateTime", "08:15 AM")
        Paper.book().write("image", R.drawable.snow)

        val widget = widgets.getViewFor(widgets.createWidget(WeatherWidget::class.java, R.layout.weather_widget))
        assertEquals("21\u2103", widget.findViewById<TextView>(R.id.tvWidgetTemp).text.toString())
        // The date part is today's date in the default zone, so the expected text is computed when
        // the test runs.
        assertEquals("Last Update: 08:15 AM\nDate: " + SimpleDateFormat("dd/MM/yyyy").format(Date()),
                widget.findViewById<TextView>(R.id.tvWidgetUpdate).text.toString())
        assertEquals(R.drawable.snow, shadowOf(widget.findViewById<ImageView>(R.id.imgWidget).drawable).createdFromResId)

        widget.findViewById<View>(R.id.weatherWidget).performClick()
        // Idling lets the launch from the click complete before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
    }
}
