// Stand-in for Google's ad SDK (com.google.android.gms.ads): there is no ad service here, so no ad ever
// loads; every loadAd reports onAdFailedToLoad on the main looper. Only the members the app calls.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String): Builder = this
        fun build(): AdRequest = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

private const val ERROR_CODE_NO_FILL = 3

private fun reportNoFill(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest?) = reportNoFill { adListener }
    fun isLoaded() = false
    fun show() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = reportNoFill { adListener }
}
