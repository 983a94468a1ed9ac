/*
 * Runs a two-pad fingerprint scan and then a name-based match score. Holding a pad starts a rotate
 * animation on it. The activity is the listener for both animations: their start and end callbacks
 * pick a fingerprint image and mark the pad as scanned, but only while that pad's touch flag is
 * still set. When both pads are marked, matchClickEvent scores the two names from the launching
 * intent, saves the average and opens ResultActivity through the interstitial ad helper. onResume
 * clears all scan state, and the back and reset paths both reopen ActivityWelcome with the THUMB
 * match type.
 */
package gvr.reallovetest2.views

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import gvr.reallovetest2.Constants
import gvr.reallovetest2.R
import gvr.reallovetest2.helpers.ADSHelper
import gvr.reallovetest2.helpers.MatchAlgorithms
import gvr.reallovetest2.models.MatchType

import java.util.Arrays
import java.util.concurrent.Callable

class ThumbMatchActivity : Activity(), Animation.AnimationListener {

    private var scan_bg1: ImageView? = null
    private var scan_bg2: ImageView? = null
    private var scan_image1: ImageView? = null
    private var scan_image2: ImageView? = null
    private var scan_bar1: ImageView? = null
    private var scan_bar2: ImageView? = null
    private var animRotate: Animation? = null
    private var animRotate1: Animation? = null
    private var touch1: Boolean = false
    private var touch2: Boolean = false
    private var animationOne: Boolean = false
    private var animationTwo: Boolean = false
    private var isTouching: Boolean = false
    private var isTouching2: Boolean = false

    private var firstFinger: Int = 0

    private var yourPhotoTextView: TextView? = null
    private var partnerPhotoTextView: TextView? = null

    private var nextIntent: Intent? = null
    private var yourName: String? = null
    private var partnerName: String? = null

    // Random fingerprint drawable
    private val randomFinger: Int
        get() {

            // The draw gives 0 to 7, and cases 5 and 7 have no branch, so both fall through to
            // fing1, which comes up twice as often as the others. For example, a random value of
            // 0.7 gives floor(5.6) = 5, which returns fing1.
            when (Math.floor(Math.random() * 8).toInt()) {
                0 -> return R.drawable.fing2
                1 -> return R.drawable.fing3
                2 -> return R.drawable.fing4
                3 -> return R.drawable.fing5
                4 -> return R.drawable.fing6
                6 -> return R.drawable.fing7
            }

            return R.drawable.fing1
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thumb_match)

        // The same ADSHelper.IAD_T_THUMB slot is read back in matchClickEvent, which shows the ad
        // before navigating.
        ADSHelper.LoadInterstitialAd(ADSHelper.IAD_T_THUMB)

        MobileAds.initialize(applicationContext)

        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())

        val scriptFont = Typeface.createFromAsset(assets, "fonts/scriptbl.ttf")

        yourPhotoTextView = findViewById(R.id.yourPhotoTextView)
        partnerPhotoTextView = findViewById(R.id.partnerPhotoTextView)

        yourPhotoTextView?.setTypeface(scriptFont)
        partnerPhotoTextView?.setTypeface(scriptFont)

        scan_bg1 = findViewById(R.id.scan_bg1)
        scan_bg2 = findViewById(R.id.scan_bg2)

        scan_image1 = findViewById(R.id.scan_image1)
        scan_image2 = findViewById(R.id.scan_image2)
        scan_bar1 = findViewById(R.id.scan_bar1)
        scan_bar2 = findViewById(R.id.scan_bar2)

        // Each pad gets its own Animation instance loaded from the same resource, so the callbacks
        // can tell the pads apart by identity (===) rather than by content.
        this.animRotate = AnimationUtils.loadAnimation(this.applicationContext, R.anim.rotate)
        this.animRotate1 = AnimationUtils.loadAnimation(this.applicationContext, R.anim.rotate)

        // Both animations report to this activity, which makes onAnimationStart and onAnimationEnd
        // the single place where scan results are decided.
        animRotate?.setAnimationListener(this)
        animRotate1?.setAnimationListener(this)

        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
        // ACTION_UP that stops the scan.
        scan_bg1?.setOnTouchListener { _, event ->
            Log.i("THUMB", event.action.toString())
            if (event.action == MotionEvent.ACTION_DOWN) {
                Log.i("THUMB", "TOCADO")
                isTouching = true
                scan_bar1?.visibility = View.VISIBLE
                scan_bar1?.startAnimation(animRotate)
                scan_bg1?.startAnimation(animRotate)
            } else if (event.action == MotionEvent.ACTION_UP) {
                Log.i("THUMB", "DES-TOCADO")
                // The flag is cleared before clearAnimation, so an end callback that arrives after
                // release fails the isTouching check and does not mark the pad scanned.
                isTouching = false

                scan_bar1?.visibility = View.INVISIBLE
                scan_bar1?.clearAnimation()
                scan_bg1?.clearAnimation()
            }
            true
        }

        scan_bg2?.setOnTouchListener { _, event ->
            Log.i("THUMB", event.action.toString())
            if (event.action == MotionEvent.ACTION_DOWN) {
                Log.i("THUMB", "TOCADO")
                // The second pad mirrors the first but uses isTouching2 and animRotate1, matching
                // the checks in the animation callbacks.
                isTouching2 = true
                scan_bar2?.visibility = View.VISIBLE
                scan_bar2?.startAnimation(animRotate1)
                scan_bg2?.startAnimation(animRotate1)
            } else if (event.action == MotionEvent.ACTION_UP) {
                Log.i("THUMB", "DES-TOCADO")
                isTouching2 = false

                scan_bar2?.visibility = View.INVISIBLE
                scan_bar2?.clearAnimation()
                scan_bg2?.clearAnimation()
            }
            true
        }

        val inBundle = intent.extras

        // When the extras lack a name, that variable stays null. The label below then shows the
        // text "null", and matchClickEvent will not compute a score.
        if (inBundle != null) {
            yourName = inBundle.getString("yourName")
            partnerName = inBundle.getString("partnerName")
        }

        yourPhotoTextView?.text = yourName + "'s " + getString(R.string.thumb)
        partnerPhotoTextView?.text = partnerName + "'s " + getString(R.string.thumb)
    }

    override fun onResume() {
        super.onResume()
        // Resource 0 clears the image. With the flags reset and the backgrounds hidden by
        // onAnimationEnd shown again, both pads need a fresh scan after returning to this screen.
        scan_image1?.setImageResource(0)
        isTouching = false
        isTouching2 = false
        scan_image2?.setImageResource(0)
        touch1 = false
        animationOne = false
        touch2 = false
        animationTwo = false
        scan_bg1?.visibility = View.VISIBLE
        scan_bg2?.visibility = View.VISIBLE
    }

    /**
     * Builds a plain-text ACTION_SEND carrying the app's share subject and body, and lets the user
     * pick the target app through a chooser.
     */
    fun share(view: View) {

        // Sharing Code //

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = resources.getString(R.string.app_download_share)

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name2))
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_via)))
    }

    override fun onAnimationStart(animation: Animation) {

        // A print is picked only while a finger is down on that pad: isTouching for the first,
        // isTouching2 for the second.
        if (animation === animRotate && isTouching) {
            // Kept in a field so the second pad's draw can avoid repeating this image.
            firstFinger = randomFinger

            scan_image1?.setImageResource(firstFinger)
            scan_image1?.scaleType = ImageView.ScaleType.FIT_CENTER

        } else if (animation === animRotate1 && isTouching2) {

            // Second print must differ from the first one
            var finger = randomFinger
            // The loop redraws until the result differs from firstFinger. It ends because more than
            // one drawable can come back. Before the first pad is scanned, firstFinger is 0 or a
            // value left from an earlier scan.
            while (finger == firstFinger)
                finger = randomFinger

            scan_image2?.scaleType = ImageView.ScaleType.FIT_CENTER
            scan_image2?.setImageResource(finger)
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        // A full rotation completed while the finger stays down counts as a scan. The pad's bar
        // and background are hidden, and animationOne is set for matchClickEvent to read.
        if (animation === animRotate && isTouching) {
            scan_bar1?.visibility = View.INVISIBLE
            scan_bg1?.visibility = View.INVISIBLE
            touch1 = true
            animationOne = true
        } else if (animation === animRotate1 && isTouching2) {
            scan_bar2?.visibility = View.INVISIBLE
            scan_bg2?.visibility = View.INVISIBLE
            touch2 = true
            animationTwo = true
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    fun matchClickEvent(view: View) {

        // Both pads must have finished a held scan; otherwise only a toast is shown.
        if (animationTwo && animationOne) {
            // Copying the mutable properties into locals lets Kotlin smart-cast them to non-null
            // for the algorithm call.
            val tempYourName = yourName
            val tempPartnerName = partnerName

            if (tempYourName != null && tempPartnerName != null) {
                val matchLoveScore = MatchAlgorithms.thumbMatchAlgorithm(tempYourName, tempPartnerName)
                // Only the average is persisted. The full score object, including its loveScores
                // array, travels to ResultActivity as a Serializable extra.
                saveScore(matchLoveScore.average)

                nextIntent = Intent()
                val starterBundle = Bundle()
                starterBundle.putSerializable("matchLoveScore", matchLoveScore)
                nextIntent!!.putExtras(starterBundle)
                Log.d("Checking the array", "the array is - " + Arrays.toString(matchLoveScore.loveScores))

                nextIntent!!.setClass(this@ThumbMatchActivity, ResultActivity::class.java)

                val interstitialAd = ADSHelper.IAD_T_THUMB


                // startActivity is handed to ADSHelper.ShowIADS as a Callable instead of being
                // called here. When ADSHelper.IAD_T_THUMB is null, neither the ad nor
                // ResultActivity is started.
                if (nextIntent != null && interstitialAd != null) {
                    ADSHelper.ShowIADS(interstitialAd, Callable<Any> { startActivity(nextIntent) })
                }


            }
        } else {
            Toast.makeText(this, "Thumbs are empty", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the user back to ActivityWelcome with THUMB preselected and the thumb-match title.
     * overridePendingTransition(0, 0) turns off the switch animation, and this activity is not
     * finished here.
     */
    fun resetMatch(view: View) {

        val starterBundle = Bundle()
        val activityWelcomeIntent = Intent(applicationContext, ActivityWelcome::class.java)
        starterBundle.putSerializable("selectedMatchType", MatchType.THUMB)
        starterBundle.putString("name", getString(R.string.thumb_match))
        activityWelcomeIntent.putExtras(starterBundle)
        startActivity(activityWelcomeIntent)
        overridePendingTransition(0, 0)
    }

    /**
     * Writes to the private SCORE preferences under the THUMB_MATCH key, overwriting any earlier
     * thumb score. apply() commits the write in the background without blocking the click handler.
     */
    private fun saveScore(score: Float) {
        val mSharedPreference = getSharedPreferences(Constants.SCORE, MODE_PRIVATE)
        mSharedPreference.edit()
                .putFloat(Constants.THUMB_MATCH, score)
                .apply()
    }

    /**
     * Uses the same bundle as resetMatch, then super.onBackPressed() finishes this activity, so it
     * is not left under the new welcome screen.
     */
    override fun onBackPressed() {

        val starterBundle = Bundle()
        val activityWelcomeIntent = Intent(applicationContext, ActivityWelcome::class.java)
        starterBundle.putSerializable("selectedMatchType", MatchType.THUMB)
        starterBundle.putString("name", getString(R.string.thumb_match))
        activityWelcomeIntent.putExtras(starterBundle)
        startActivity(activityWelcomeIntent)
        super.onBackPressed()
    }

}
