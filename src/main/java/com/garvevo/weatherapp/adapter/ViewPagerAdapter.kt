/*
 * Supplies the two pager tabs: position 0 gets a CurrentWeatherFragment titled "Today", and every
 * other position gets a DailyWeatherFragment titled "Daily".
 */
package com.garvevo.weatherapp.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.garvevo.weatherapp.fragments.CurrentWeatherFragment
import com.garvevo.weatherapp.fragments.DailyWeatherFragment

class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Creates a fresh fragment on each call; FragmentPagerAdapter calls this only when the
     * fragment manager holds no fragment for that position.
     */
    override fun getItem(position: Int): Fragment {
        return if(position == 0)
            CurrentWeatherFragment()
        else
            DailyWeatherFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if(position == 0)
            "Today"
        else
            "Daily"
    }

    override fun getCount(): Int {
        return 2
    }
}
