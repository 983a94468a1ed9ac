// Stand-in for the Google Mobile Ads SDK's full-screen ad (see MobileAds.kt): a request is never
// filled, so it is never loaded and show() has nothing to show.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
