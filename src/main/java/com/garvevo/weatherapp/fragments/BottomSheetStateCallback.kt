package com.garvevo.weatherapp.fragments

import android.support.design.widget.BottomSheetBehavior
import android.view.View

class BottomSheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Once collapsed, drop the peek height so the sheet disappears completely
        if(newState == BottomSheetBehavior.STATE_COLLAPSED)
            // Reaches the sheet through the fragment's static behavior, which must be set before
            // any state change.
            CurrentWeatherFragment.bottomSheetBehavior!!.peekHeight= 0
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
