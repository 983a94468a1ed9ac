package gvr.reallovetest2.helpers

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import gvr.reallovetest2.R
import java.util.concurrent.Callable

/**
 * Holds the interstitial shown between a match and its result. MainActivity creates them once;
 * each match screen asks for its ad again when it opens.
 */
object ADSHelper {
    var IAD_T_DATE: InterstitialAd? = null
    var IAD_T_NUMBER: InterstitialAd? = null
    var IAD_T_PHOTO: InterstitialAd? = null
    var IAD_T_THUMB: InterstitialAd? = null

    fun MainPreLoad(activity: Activity) {
        fun create(): InterstitialAd {
            val ad = InterstitialAd(activity.applicationContext)
            ad.adUnitId = activity.getString(R.string.ad_unit_id)
            LoadInterstitialAd(ad)
            return ad
        }
        IAD_T_DATE = create()
        IAD_T_NUMBER = create()
        IAD_T_PHOTO = create()
        IAD_T_THUMB = create()
    }

    fun LoadInterstitialAd(ad: InterstitialAd?) {
        ad?.loadAd(AdRequest.Builder().build())
    }

    // Without a loaded ad the next screen opens at once; with one, it opens when the ad is closed.
    fun ShowIADS(ad: InterstitialAd, callable: Callable<*>) {
        if (ad.isLoaded) {
            ad.adListener = object : AdListener() {
                override fun onAdClosed() {
                    callable.call()
                }
            }
            ad.show()
        } else {
            callable.call()
        }
    }
}
