/*
 * Runs the home screen of a love test app with five match tests. onCreate starts the banner ad and
 * reads the five saved scores from the SCORE preferences into fields. It shows each score as a
 * whole percent, plus a combined average that leaves out the photo score. Taps on the menu open a
 * match screen through heartClick. reset clears every score and then rebuilds the activity, and
 * share sends the combined percent that onCreate worked out.
 */
package gvr.reallovetest2

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.szugyi.circlemenu.view.CircleLayout

import gvr.reallovetest2.helpers.ADSHelper
import gvr.reallovetest2.models.MatchType
import gvr.reallovetest2.views.ActivityWelcome
import gvr.reallovetest2.views.NameMatchActivity

import java.util.Timer

class MainActivity : Activity(){
    private var BTN_photo: RelativeLayout? = null
    private var BTN_name: RelativeLayout? = null
    private var BTN_thumb: RelativeLayout? = null
    private var BTN_date: RelativeLayout? = null
    private var BTN_NUMBER: RelativeLayout? = null
    private var BTN_share: ImageView? = null
    private var BTN_reset: ImageView? = null
    /**
     * The per-test totals are read once in onCreate. A value of exactly 0 counts as a test that
     * has not been played when the average is worked out.
     */
    private var nameTotal: Float = 0f
    private var dateTotal: Float = 0f
    private var thumbTotal: Float = 0f
    private var photoTotal: Float = 0f
    private var numberTotal: Float = 0f
    private var animationTimer: Timer? = null
    private var main_circle_layout: CircleLayout? = null
    private var nextIntent: Intent? = null
    private var txtDate: TextView? = null
    private var txtName: TextView? = null
    private var txtNumber: TextView? = null
    private var txtPhoto: TextView? = null
    private var txtThumb: TextView? = null
    private var txtTotal: TextView? = null
    /**
     * Set only in onCreate, and share reuses it, so it reflects the scores as they were when the
     * activity was last created.
     */
    private var totalPercentage: Int = 0
    /**
     * Divisor for the average, counting the name, date, thumb and number scores that are not zero.
     */
    private var totalNonZeros: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(applicationContext) // BEFORE ADS

        ADSHelper.MainPreLoad(this)

        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val myfont = Typeface.createFromAsset(assets, "fonts/swis.ttf")
        val mainTitleTextView = findViewById<TextView>(R.id.mainTitleTextView2)
        mainTitleTextView.typeface = myfont

        // Cancelled in onDestroy so the timer's thread does not outlive the activity.
        animationTimer = Timer()

        main_circle_layout = findViewById<CircleLayout>(R.id.mainCircleLayout)
        if (main_circle_layout != null) {
            // Moves the circle menu's starting angle a little away from its layout value.
            main_circle_layout!!.angle = main_circle_layout!!.angle + 0.25f
        }

        // Keys that have never been written fall back to 0, so a first run shows 0% everywhere and
        // a combined 0%.
        val pref = getSharedPreferences(Constants.SCORE, MODE_PRIVATE)
        nameTotal = pref.getFloat(Constants.NAME_MATCH, 0.0f)
        dateTotal = pref.getFloat(Constants.DATE_MATCH, 0.0f)
        thumbTotal = pref.getFloat(Constants.THUMB_MATCH, 0.0f)
        photoTotal = pref.getFloat(Constants.PHOTO_MATCH, 0.0f)
        numberTotal = pref.getFloat(Constants.NUMBER_MATCH, 0.0f)

        // Photo score is not part of the overall average
        totalNonZeros = (if (nameTotal == 0.0f) 0 else 1) + (if (dateTotal == 0.0f) 0 else 1) + (if (thumbTotal == 0.0f) 0 else 1) + (if (numberTotal == 0.0f) 0 else 1)
        // The zero guard avoids a division by zero. The sum is truncated to Int before the integer
        // division. For example, name 80.5, date 0, thumb 60 and number 70 give 3 non-zero scores
        // and a sum of 210.5, which becomes 210, and 210 / 3 = 70.
        totalPercentage = if (totalNonZeros == 0) {
            0
        } else {
            (nameTotal + dateTotal + thumbTotal + numberTotal).toInt() / totalNonZeros
        }

        BTN_photo = findViewById<RelativeLayout>(R.id.photoMatchImageView)
        BTN_name = findViewById<RelativeLayout>(R.id.nameMatchImageView)
        BTN_thumb = findViewById<RelativeLayout>(R.id.thumbMatchImageView)
        BTN_date = findViewById<RelativeLayout>(R.id.dateMatchImageView)
        BTN_NUMBER = findViewById<RelativeLayout>(R.id.numberImageView)
        BTN_share = findViewById<ImageView>(R.id.btnShare)
        BTN_reset = findViewById<ImageView>(R.id.btnReset)

        txtDate = findViewById<TextView>(R.id.txtDate)
        // Each label is null-checked so a layout without that view still loads. toInt truncates,
        // so 66.9 shows as "66%".
        if (txtDate != null) {
            txtDate!!.text = dateTotal.toInt().toString() + "%"
        }
        txtName = findViewById<TextView>(R.id.txtName)
        if (txtName != null) {
            txtName!!.text = nameTotal.toInt().toString() + "%"
        }
        txtPhoto = findViewById<TextView>(R.id.txtPhoto)
        if (txtPhoto != null) {
            txtPhoto!!.text = photoTotal.toInt().toString() + "%"
        }
        txtThumb = findViewById<TextView>(R.id.txtThumb)
        if (txtThumb != null) {
            txtThumb!!.text = thumbTotal.toInt().toString() + "%"
        }
        txtNumber = findViewById<TextView>(R.id.txtNumber)
        if (txtNumber != null) {
            txtNumber!!.text = numberTotal.toInt().toString() + "%"
        }
        txtTotal = findViewById<TextView>(R.id.txtTotal)
        if (txtTotal != null) {
            txtTotal!!.text = totalPercentage.toString() + "%"
        }

    }

    override fun onDestroy() {
        animationTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Plays a click sound and then picks a target from the tapped view's id. The name test opens
     * NameMatchActivity, and every other id, including one not listed, opens ActivityWelcome. Each
     * listed case adds the MatchType under "selectedMatchType" and the test's display title under
     * "name". An unlisted id sends no extras.
     */
    fun heartClick(v: View) {
        // The player releases itself when the sound finishes, so nothing has to keep a reference
        // to it.
        MediaPlayer.create(this, R.raw.bubble2).apply { setOnCompletionListener { it.release() } }.start()
        val extras = Bundle()
        nextIntent = Intent(this@MainActivity, ActivityWelcome::class.java)
        when (v.id) {
            R.id.nameMatchImageView -> {
                nextIntent = Intent(this@MainActivity, NameMatchActivity::class.java)
                extras.putSerializable("selectedMatchType", MatchType.NAME)
                extras.putString("name", getString(R.string.name_match))
            }
            R.id.dateMatchImageView -> {
                extras.putSerializable("selectedMatchType", MatchType.DATE)
                extras.putString("name", getString(R.string.date_match))
            }
            R.id.thumbMatchImageView -> {
                extras.putSerializable("selectedMatchType", MatchType.THUMB)
                extras.putString("name", getString(R.string.thumb_match))
            }
            R.id.photoMatchImageView -> {
                extras.putSerializable("selectedMatchType", MatchType.PHOTO)
                extras.putString("name", getString(R.string.photo_match))
            }
            R.id.numberImageView -> {
                extras.putSerializable("selectedMatchType", MatchType.NUMBER)
                extras.putString("name", getString(R.string.number_match))
            }
        }

        if (nextIntent != null)
            nextIntent!!.putExtras(extras)

        if (nextIntent != null)
            startActivity(nextIntent)
    }


    /**
     * One listener serves both dialog buttons, but only the positive button does anything. The
     * negative button just closes the dialog.
     */
    fun reset(v: View) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    //Yes button clicked
                    val pref_editor = this@MainActivity.getSharedPreferences(Constants.SCORE, MODE_PRIVATE).edit()
                    pref_editor.putFloat(Constants.NAME_MATCH, 0f)
                    pref_editor.putFloat(Constants.DATE_MATCH, 0f)
                    pref_editor.putFloat(Constants.THUMB_MATCH, 0f)
                    pref_editor.putFloat(Constants.PHOTO_MATCH, 0f)
                    pref_editor.putFloat(Constants.NUMBER_MATCH, 0f)
                    // apply writes to disk in the background, but the in-memory preferences are
                    // already updated. So the onCreate that recreate triggers reads the zeros.
                    pref_editor.apply()
                    // Rebuilds the activity so onCreate reloads the fields, the labels and
                    // totalPercentage.
                    recreate()
                }
            }
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(resources.getString(R.string.sure_delete_values))
                .setPositiveButton(resources.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(resources.getString(R.string.no), dialogClickListener).show()
    }

    /**
     * Shares plain text through the system chooser, with the app name as the subject.
     */
    fun share(v: View) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        // Adds totalPercentage after the localized label, for example the label followed by "70%".
        val msg = resources.getString(R.string.love_percentage_is) + totalPercentage.toString() + "%"


        share.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name2))
        share.putExtra(Intent.EXTRA_TEXT, msg)

        startActivity(Intent.createChooser(share, resources.getString(R.string.share_via)))
    }
}
