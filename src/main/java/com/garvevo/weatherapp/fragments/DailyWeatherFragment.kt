/*
 * Shows daily forecast rows in a RecyclerView that is filled only from broadcasts. onCreateView
 * sets up the list, onStart registers the receiver for the "com.kestrel.dailyWeatherFragment"
 * action, and onStop unregisters it, so data sent while the fragment is stopped never arrives.
 * Each accepted broadcast replaces the list and installs a new DailyWeatherAdapter.
 */
package com.garvevo.weatherapp.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.garvevo.weatherapp.Pojo.DailyData
import com.garvevo.weatherapp.R
import com.garvevo.weatherapp.adapter.DailyWeatherAdapter

class DailyWeatherFragment : Fragment() {

    var dailyWeatherList: ArrayList<DailyData>?= null
    var mRecyclerView : RecyclerView?= null
    var fbAdLayout : LinearLayout?= null

    var broadcastReceiver : BroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Returns without change if the extra is missing or is not an ArrayList. Elements that
            // are not DailyData are dropped, so a list holding only other types yields an empty
            // adapter.
            val received = intent?.getSerializableExtra("dailyWeatherList") as? ArrayList<*> ?: return
            dailyWeatherList = ArrayList(received.filterIsInstance<DailyData>())
            updateRecyclerView(dailyWeatherList)
        }
    }

    private fun updateRecyclerView(dailyWeatherList: ArrayList<DailyData>?) {
        // Needs onCreateView to have set mRecyclerView; that holds because broadcasts arrive only
        // after onStart.
        val adapter = DailyWeatherAdapter(context!!, dailyWeatherList!!)
        mRecyclerView!!.adapter = adapter
    }

    companion object {
        private var mActivity: Activity?= null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_daily_weather, container, false)
        mActivity = activity
        fbAdLayout = v.findViewById(R.id.fbAdLayout)
        mRecyclerView = v.findViewById(R.id.recyclerViewDailyWeatherData)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        return v
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("com.kestrel.dailyWeatherFragment")
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context!!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else
            context!!.registerReceiver(broadcastReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        context!!.unregisterReceiver(broadcastReceiver)
    }
}
