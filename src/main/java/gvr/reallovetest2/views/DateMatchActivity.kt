/*
 * This screen asks for both lovers' birth dates through date pickers. It scores them with
 * MatchAlgorithms.dateMatchAlgorithm, saves the average, and opens ResultActivity with the
 * LoveScore after an interstitial ad. isClick1 and isClick2 record that each date field was
 * touched. onResume clears both flags and restores the placeholder texts, so dates must be picked
 * again after returning. The names come from ActivityWelcome's extras, and both reset and back
 * relaunch ActivityWelcome with the DATE type.
 */
package gvr.reallovetest2.views

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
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
import java.util.Calendar
import java.util.concurrent.Callable

class DateMatchActivity : BaseActivity() {

    private var yourDateTextView: TextView? = null
    private var partnerDateTextView: TextView? = null

    private var yourName: String? = null
    private var partnerName: String? = null
    private var nextIntent: Intent? = null

    /**
     * These flags are set by touching a date field and cleared by that picker's Cancel button or
     * by onResume. Both must be true before matchClickEvent will score.
     */
    private var isClick1 = false
    private var isClick2 = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_match)

        // ADSHelper.IAD_T_DATE is the same field that matchClickEvent later passes to ShowIADS.
        ADSHelper.LoadInterstitialAd(ADSHelper.IAD_T_DATE)
        MobileAds.initialize(applicationContext)
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val swissTypeface = Typeface.createFromAsset(assets, "fonts/swis.ttf")
        findViewById<TextView>(R.id.mainTitleTextView2)
            .typeface = swissTypeface

        yourDateTextView = findViewById(R.id.yourDateTextView)
        partnerDateTextView = findViewById(R.id.partnerDateTextView)

        yourDateTextView?.setOnTouchListener { view, motionEvent ->
            isClick1 = true
            // Returning false leaves the touch unconsumed, so the view's normal click handling
            // still runs.
            false
        }

        partnerDateTextView?.setOnTouchListener { view, motionEvent ->
            isClick2 = true
            false
        }

        intent.extras?.let {
            yourName = it.getString("yourName")
            partnerName = it.getString("partnerName")
        }
    }

    public override fun onResume() {
        super.onResume()
        // These placeholders overwrite any date chosen earlier, because the flags are reset right
        // after them.
        yourDateTextView?.text = "$yourName${getString(R.string.dob)}"
        partnerDateTextView?.text = "$partnerName${getString(R.string.dob)}"
        isClick1 = false
        isClick2 = false

    }

    /**
     * Opens a picker preset to today and writes the chosen date into the tapped view as
     * day/MM/year. The month is zero-based from the picker and padded after adding one, so 5 March
     * 2000 becomes "5/03/2000".
     */
    fun yourDateClick(view: View) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)


        // Launch Date Picker Dialog
        class customDatePicker : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view1: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                val month = String.format("%02d", monthOfYear + 1)
                (view as TextView).text = "$dayOfMonth" + "/" + month + "/" + year
            }
        }

        val dpd = DatePickerDialog(this, customDatePicker(), year, month, day)
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // Cancel clears the flag, so matchClickEvent refuses to score until this field is
                // touched again.
                isClick1 = false
                dpd.dismiss()
            }
        })
        dpd.setTitle("$yourName${getString(R.string.dob)}")
        dpd.show()
    }

    /**
     * This mirrors yourDateClick for the partner's field, using isClick2 and the partner's name in
     * the title.
     */
    fun partnerDateClick(view: View) {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)


        // Launch Date Picker Dialog
        class customDatePicker : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view1: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                val month = String.format("%02d", monthOfYear + 1)
                (view as TextView).text = "$dayOfMonth" + "/" + month + "/" + year
            }
        }

        val dpd = DatePickerDialog(this, customDatePicker(), year, month, day)
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                isClick2 = false
                dpd.dismiss()
            }
        })
        dpd.setTitle("$partnerName${getString(R.string.dob)}")
        dpd.show()
    }


    /**
     * Scores the two field texts exactly as displayed and stores the average. It then starts
     * ResultActivity only from the interstitial's callback; this screen itself stays open.
     */
    fun matchClickEvent(view: View) {

        //validation
        if (isClick1 && isClick2) {
            if (yourName == null || partnerName == null) {

            } else {
                val score = MatchAlgorithms.dateMatchAlgorithm(yourDateTextView!!.text.toString(), partnerDateTextView!!.text.toString())
                saveScore(score.average)

                nextIntent = Intent()
                val bundle = Bundle()
                // ResultActivity receives the whole LoveScore, both the per-item array and the
                // average, under "matchLoveScore".
                bundle.putSerializable("matchLoveScore", score)
                nextIntent!!.putExtras(bundle)

                Log.d("Checking the array", "the array is - " + Arrays.toString(score.loveScores))
                nextIntent!!.setClass(this@DateMatchActivity, ResultActivity::class.java)

                val iadTDate = ADSHelper.IAD_T_DATE
                // ResultActivity is launched only through ShowIADS's Callable, and only when
                // IAD_T_DATE is non-null.
                if (nextIntent != null && iadTDate != null) {
                    ADSHelper.ShowIADS(iadTDate, object : Callable<Any> {
                        override fun call(): Any {
                            startActivity(nextIntent)
                            return Unit
                        }
                    })
                }

            }
        } else {
            Toast.makeText(this@DateMatchActivity, R.string.select_date_error, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Relaunches ActivityWelcome in date mode with the date-match title, so both names must be
     * entered again. Finishing drops this screen.
     */
    fun resetMatch(view: View) {
        val bu = Bundle()
        val intent = Intent(applicationContext, ActivityWelcome::class.java)
        bu.putSerializable("selectedMatchType", MatchType.DATE)
        bu.putString("name", getString(R.string.date_match))
        intent.putExtras(bu)
        startActivity(intent)
        finish()
    }

    private fun saveScore(score: Float) {
        // Each match writes under Constants.DATE_MATCH in the private Constants.SCORE file,
        // replacing the previous date score. apply() writes asynchronously.
        val settings = getSharedPreferences(Constants.SCORE, Context.MODE_PRIVATE)
        settings.edit()
            .putFloat(Constants.DATE_MATCH, score)
            .apply()
    }

    /**
     * Shares a fixed plain-text download message through the system chooser; it does not include
     * the score.
     */
    fun share(view: View) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        val shareMessage = resources.getString(
            R.string.app_download_share)
        share.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name2))
        share.putExtra(Intent.EXTRA_TEXT, shareMessage)

        startActivity(Intent.createChooser(share, resources.getString(R.string.share_via)))

    }

    //Handle back key press
    public override fun onBackPressed() {
        // Performs the same relaunch as resetMatch, replacing the default back behavior.
        val bu = Bundle()
        val intent = Intent(applicationContext, ActivityWelcome::class.java)
        bu.putSerializable("selectedMatchType", MatchType.DATE)
        bu.putString("name", getString(R.string.date_match))
        intent.putExtras(bu)
        startActivity(intent)
        finish()
    }
}
