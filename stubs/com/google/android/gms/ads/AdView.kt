// Stand-in for the Google Mobile Ads SDK's banner (see MobileAds.kt): an empty view that layouts
// hold; no ad is ever filled, so it shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
