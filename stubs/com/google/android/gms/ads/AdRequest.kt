// Stand-in for the Google Mobile Ads SDK's ad request (see MobileAds.kt): it carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
