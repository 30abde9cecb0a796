/*
 * Runs the app's main screen: it starts the animated background, loads a banner ad and an
 * interstitial ad, and, when a network is available, checks GPS and asks for location permissions,
 * starting LocationService only if both are granted. The public methods that take a View are click
 * handlers, and each one checks the network or the ad state before acting. The interstitial is
 * loaded in onCreate and shown before the weather screen opens. After each attempt it is thrown
 * away and a new one is loaded, so a fresh ad is ready for the next click. onDestroy stops
 * LocationService whether or not it was ever started.
 */
package com.garvevo.weatherapp

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import br.com.joinersa.oooalertdialog.Animation
import br.com.joinersa.oooalertdialog.OnClickListener
import br.com.joinersa.oooalertdialog.OoOAlertDialog

import com.garvevo.weatherapp.service.LocationService
import com.garvevo.weatherapp.utils.Constants
import com.garvevo.weatherapp.utils.InternetConnection
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Request for the current interstitial; it is cleared together with the ad and rebuilt on
    // every reload.
    private var newAdrequest: AdRequest? = null
    // Set in onCreate and replaced on every reload; startWeatherActivity dereferences it with !!,
    // so it must be non-null whenever the button can be tapped.
    private var mInterstitialAd: InterstitialAd? = null
    private var locationManager: LocationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val layoutBack = findViewById<RelativeLayout>(R.id.layout_main)
        // The cast requires layout_main's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        val animation = layoutBack.background as AnimationDrawable
        animation.start()

        //start banner ad
        val adRequest = AdRequest.Builder()
                .addTestDevice(Constants.DEVICE_TEST_ID)
                .build()

        adView.loadAd(adRequest)
        // Hides the banner when loading fails so it takes no space, and shows it once an ad
        // arrives.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.visibility = View.VISIBLE
            }
        }
        //end banner ad

        //start interstitial ad
        loadInterstitialAd()
        //end interstitial ad

        if (InternetConnection.isNetworkAvailable(this)) {
            // The location manager is only fetched inside the network check, so it stays null when
            // the app starts offline.
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // A disabled GPS only raises the prompt; the permission request below still runs
            // either way.
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER))
                TurnOnGPSAlert()
            // Both coarse and fine location are requested together, and the service starts only
            // when the report says every one was granted.
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            //start service if all permission granted
                            if (report.areAllPermissionsGranted()) {
                                val intent = Intent(this@MainActivity, LocationService::class.java)
                                startService(intent)
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                            // Continuing the token skips any custom rationale and lets the system
                            // permission dialog appear again.
                            token?.continuePermissionRequest()
                        }

                    }).check()
        }
    }//end onCreate

    // Builds a brand-new InterstitialAd on each call instead of reusing the old one; unlike the
    // banner and splash requests, this request adds no test device.
    private fun loadInterstitialAd() {

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.interstitial_ad)
        newAdrequest = AdRequest
                .Builder().build()

        mInterstitialAd!!.loadAd(newAdrequest)

    }

    // Leaves both fields null, so loadInterstitialAd must run right after it before the next click
    // dereferences the ad.
    private fun destroyInterstitialAd() {
        mInterstitialAd = null
        newAdrequest = null
    }

    // If the ad is loaded it is shown, and the weather screen opens from onAdClosed; otherwise the
    // weather screen opens at once, and either path swaps in a newly loaded ad.
    fun startWeatherActivity(view: View) {
        // the listener must belong to the ad that is about to be shown
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                startWeatherActivity()
                destroyInterstitialAd()
                loadInterstitialAd()
            }
        }

        if (mInterstitialAd!!.isLoaded()) {
            mInterstitialAd!!.show()
            destroyInterstitialAd()
            loadInterstitialAd()
        } else {
            startWeatherActivity()
            destroyInterstitialAd()
            loadInterstitialAd()
        }

    }

    private fun startWeatherActivity() {
        val intent = Intent(this@MainActivity, WeatherActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is also added to the weather screen intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    // Share and rate both need a connection; when offline they only show a long toast.
    fun ShareApp(view: View) {
        if (InternetConnection.isNetworkAvailable(this@MainActivity))
            shareApp()
        else
            Toast.makeText(this@MainActivity
                    , "No internet connection", Toast.LENGTH_LONG).show()
    }

    fun RateUs(view: View) {
        if (InternetConnection.isNetworkAvailable(this@MainActivity))
            rateUsApp()
        else
            Toast.makeText(this@MainActivity
                    , "No internet connection", Toast.LENGTH_LONG).show()
    }

    // The dialog cannot be cancelled, so its only way out is the Ok button, which opens the system
    // location settings.
    private fun TurnOnGPSAlert() {
        OoOAlertDialog.Builder(this@MainActivity)
                .setTitle("Turn on GPS")
                .setMessage("Your GPS seems to be disabled,Please enable it")
                .setCancelable(false)
                .setAnimation(Animation.POP)
                .setPositiveButton("Ok", object : OnClickListener {
                    override fun onClick() {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }).build()
    }//end showing alert dialog

    private fun rateUsApp() {
        // The market: scheme targets the Play Store app; if nothing handles it, the catch block
        // falls back to the web page for the same package.
        val uri = Uri.parse("market://details?id=" + this@MainActivity.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // This fallback start is not wrapped in a try, so it throws too if no browser can
            // handle the link.
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this@MainActivity.packageName)))
        }
    }

    private fun shareApp() {
        val share = Intent()
        share.setAction(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        share.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_message) + this@MainActivity.packageName)
        share.setType("text/plain")
        startActivity(share)
    }

    override fun onDestroy() {
        super.onDestroy()
        val intent = Intent(this, LocationService::class.java)
        stopService(intent)
    }
}
