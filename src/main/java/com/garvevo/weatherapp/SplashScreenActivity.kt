/*
 * Shows the splash layout for a fixed time while an interstitial ad loads. When the timer ends,
 * the ad is shown if it is ready and MainActivity opens once the ad is closed; otherwise
 * MainActivity opens at once. goToMainActivity also finishes the splash, so Back never returns to
 * it.
 */
package com.garvevo.weatherapp

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.garvevo.weatherapp.utils.Constants
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class SplashScreenActivity : AppCompatActivity() {

    /**
     * The timer runs 3000 ms with 1000 ms ticks; onTick is empty, so only the total delay matters.
     */
    private val TIME_IN_FUTURE: Long
        get() = 3000

    private val TIME_INTERVAL: Long
        get() =  1000

    var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // FLAG_LAYOUT_NO_LIMITS lets the splash window draw beyond the screen decorations, such as
        // behind the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.interstitial_ad)

        val adRequest =
                AdRequest.Builder()
                        .addTestDevice(Constants.DEVICE_TEST_ID).build()

        mInterstitialAd!!.loadAd(adRequest)

        object : CountDownTimer(TIME_IN_FUTURE, TIME_INTERVAL) {

            override fun onTick(millisUntilFinished: Long) {}

            // A loaded ad is shown; otherwise MainActivity opens right away.
            override fun onFinish() {
                if (mInterstitialAd!!.isLoaded())
                    mInterstitialAd!!.show()
                else
                    goToMainActivity()

                // The close listener is what moves on to MainActivity after a shown ad.
                mInterstitialAd!!.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        goToMainActivity()
                    }
                }
            }
        }.start()
    }

    fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
