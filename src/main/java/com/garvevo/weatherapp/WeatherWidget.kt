/*
 * Draws the home-screen widget from values saved with Paper: a temperature, a last-update time and
 * a background image id, plus today's date. onUpdate redraws every widget id it receives. Each
 * view gets a broadcast PendingIntent carrying CLICK_ACTION, which comes back to this provider's
 * onReceive and opens SplashScreenActivity in a new task.
 */
package com.garvevo.weatherapp

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.widget.RemoteViews

import io.paperdb.Paper

import java.text.SimpleDateFormat
import java.util.Date

class WeatherWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds)
            updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super passes the standard widget broadcasts on to onUpdate and the other callbacks; only
        // CLICK_ACTION is handled here.
        super.onReceive(context, intent)
        if (intent!!.action == CLICK_ACTION) {
            val intent = Intent(context, SplashScreenActivity::class.java)
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(intent)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    companion object {

        /**
         * The same action string is set on the click broadcast and checked in onReceive, so the
         * two must match.
         */
        val CLICK_ACTION = "Click action"

        internal fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager,
                                     appWidgetId: Int) {

            val remoteIntent = Intent(context, WeatherWidget::class.java)
            remoteIntent.action = CLICK_ACTION
            // Request code 0 and an identical intent for every widget id mean all widgets share
            // one PendingIntent.
            val pendingIntentWidget = PendingIntent.getBroadcast(context
                    , 0, remoteIntent, 0)

            // Paper must be initialised before the book is read, because this can run with no
            // activity open.
            Paper.init(context)
            // The date is today's date at redraw time, as two-digit day, two-digit month and
            // four-digit year, not the date the weather was saved.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val date = sdf.format(Date())
            val temperature = Paper.book().read<SpannableString>("temperature")
            val updateTime = "Last Update: " + Paper.book().read<String>("updateTime")
            // The result is two lines: "Last Update: " followed by the stored time, then "Date: "
            // followed by today's date.
            val updateDateTime = updateTime + "\nDate: " + date
            // With no stored image the id falls back to 0, which is passed to setImageViewResource
            // as it is.
            val backImage = Paper.book().read<Int?>("image") ?: 0

            val views = RemoteViews(context.packageName
                    , R.layout.weather_widget)
            views.setTextViewText(R.id.tvWidgetTemp, temperature)
            views.setTextViewText(R.id.tvWidgetUpdate, updateDateTime)
            views.setImageViewResource(R.id.imgWidget, backImage)
            // The click target is the whole widget root, so a tap anywhere sends the CLICK_ACTION
            // broadcast.
            views.setOnClickPendingIntent(R.id.weatherWidget, pendingIntentWidget)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
