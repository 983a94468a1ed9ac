// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. It lets the app's ad calls run; no ad is ever filled and nothing goes on the network.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context) {}

    fun initialize(context: Context, appId: String) {}
}
