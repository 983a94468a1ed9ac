package gvr.reallovetest2.views

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import gvr.reallovetest2.R
import gvr.reallovetest2.models.LoveScore

/**
 * Shows the LoveScore passed by the previous screen as a gauge and as a counting percentage.
 */
class ResultActivity : BaseActivity() {
    private var score: TextView? = null

    private var handler: Handler? = null
    private var stop: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result_match)

        MobileAds.initialize(this@ResultActivity.applicationContext, getString(R.string.ad_unit_id))
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

         score = findViewById<TextView>(R.id.score)
        var matchLoveScore: LoveScore? = null

        val extras = intent.extras
        if (extras != null) {
            // Whenever extras exist, the non-null cast requires the "matchLoveScore" key to be
            // present.
            matchLoveScore = extras.getSerializable("matchLoveScore") as LoveScore
        }
        val mImageLovemeter = findViewById<ImageLovemeter>(R.id.imageSpeedometer)
        mImageLovemeter.setIndicator(CustomIndicator(this))
        mImageLovemeter.setIndicatorColor(Color.WHITE)
        mImageLovemeter.setWithTremble(false)
        mImageLovemeter.setUnit("%")
        mImageLovemeter.setUnitUnderSpeedText(false)
        mImageLovemeter.setMaxSpeed(110)
         if (matchLoveScore != null) {
             // The needle stops 2 below the average and the text ends 1 above its truncated value.
             // For example, 80.6 gives a needle at 78.6 and text ending at 81.
             mImageLovemeter.speedTo(matchLoveScore.average - 2)
             animateTextView(1, matchLoveScore.average.toInt() + 1, score)
        }
    }

    // Change score number while progressbar is changing
    fun animateTextView(initialValue: Int, finalValue: Int, textview: TextView?) {
        val decelerateInterpolator = DecelerateInterpolator(0.8f)
        var delay: Int
        // The loop runs over the ordered range, and countResult maps each step back when counting
        // down.
        val start = Math.min(initialValue, finalValue)
        val end = Math.max(initialValue, finalValue)
        val difference = Math.abs(finalValue - initialValue)

        this.handler = Handler()

        for (count in start..end) {
            // Each delay is the rounded interpolated percentage times count, in ms. For 1 to 81
            // (difference 80), count 40 gives a fraction of 0.5, then 1-0.5^1.6≈0.67, so 67×40 =
            // 2680 ms. The fraction stops at 1: past it the interpolation gives NaN, which would
            // round to a 0 ms delay.
            delay = Math.round(decelerateInterpolator.getInterpolation(minOf(count / difference.toFloat(), 1f)) * 100) * count
            val countResult = if (initialValue > finalValue) initialValue - count else count
            // stop is checked only while the updates are being queued. Updates already posted are
            // removed in onBackPressed and onDestroy.
            if (!this.stop)
                handler?.postDelayed({ textview?.text = "$countResult%" }, delay.toLong())
        }
    }

    override fun onBackPressed() {
        stop = true
        if (handler != null)
            // Drops every queued text update so none of them run after finish.
            handler?.removeCallbacksAndMessages(null)
        this@ResultActivity.finish()
    }

    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
