// Stand-in for the view property that Kotlin Android Extensions generates from activity_main.xml
// (the compiler plugin has no Maven build): only the one MainActivity uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.garvevo.weatherapp.R
import com.google.android.gms.ads.AdView

val Activity.adView: AdView
    get() = findViewById(R.id.adView)
