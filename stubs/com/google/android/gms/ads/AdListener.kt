// Stand-in for the Google Mobile Ads SDK's ad listener (see MobileAds.kt).
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
}
