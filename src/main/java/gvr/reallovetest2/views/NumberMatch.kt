/*
 * Lets the user pick one digit for themselves and one for their partner, looks the pair up in a
 * fixed table to get a score, saves it and opens ResultActivity through an interstitial ad helper.
 * onCreate requests the interstitial, loads the banner, applies asset fonts, labels the pickers
 * with names from the "yourName" and "partnerName" extras and builds the table. The pickers are
 * limited to 0–9 and reset to 0 on every resume. matchClickEvent combines getTotal with a floor
 * adjustment, stores the result and hands navigation to ADSHelper.ShowIADS. resetMatch and back
 * navigation both return to ActivityWelcome with the number match type and finish this screen.
 */
package gvr.reallovetest2.views

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import gvr.reallovetest2.Constants
import gvr.reallovetest2.R
import gvr.reallovetest2.helpers.ADSHelper
import gvr.reallovetest2.models.LoveScore
import gvr.reallovetest2.models.MatchType
import java.util.concurrent.Callable

class NumberMatch : Activity() {

    private var NBP_Number_1: NumberPicker? = null
    private var NBP_Number_2: NumberPicker? = null
    private var yourNumberTextView: TextView? = null
    private var partnerNumberTextView: TextView? = null

    /**
     * Built in onCreate; while it is null, getTotal can only return 0.
     */
    private var scoreTable: Array<Array<String>>? = null
    /**
     * Last computed score; it stays 0 until the first match click.
     */
    private var totalResult: Int = 0
    private var yourName: String? = null
    private var partnerName: String? = null

    private var nextIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_match)

        // Requested under the same IAD_T_NUMBER key that matchClickEvent later passes to ShowIADS.
        ADSHelper.LoadInterstitialAd(ADSHelper.IAD_T_NUMBER)

        MobileAds.initialize(applicationContext)
        val mAdView: AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val swis = Typeface.createFromAsset(assets, "fonts/swis.ttf")
        val mainTitleTextView: TextView = findViewById(R.id.mainTitleTextView2)
        mainTitleTextView.typeface = swis

        val scriptBl = Typeface.createFromAsset(assets, "fonts/scriptbl.ttf")
        yourNumberTextView = findViewById(R.id.yourNumberTextView)
        partnerNumberTextView = findViewById(R.id.partnerNumberTextView)
        yourNumberTextView?.typeface = scriptBl
        partnerNumberTextView?.typeface = scriptBl

        val b = intent.extras
        if (b != null) {
            yourName = b.getString("yourName")
            partnerName = b.getString("partnerName")
        }

        yourNumberTextView?.text = "$yourName's ${getString(R.string.number)}"
        partnerNumberTextView?.text = "$partnerName's ${getString(R.string.number)}"

        // Row 0 holds the scores; row n + 1 holds the digit pairs for number n
        scoreTable = arrayOf(arrayOf("100", "90", "80", "70", "60"),
                arrayOf("8, 7", "6, 9", "4, 5", "2, 1", "0, 3"),
                arrayOf("4, 5", "0, 3", "2, 1", "8, 7", "6, 9"),
                arrayOf("0, 3", "2, 1", "8, 7", "6, 9", "4, 5"),
                arrayOf("8, 7", "6, 9", "4, 5", "2, 1", "0, 3"),
                arrayOf("4, 5", "2, 1", "0, 3", "8, 7", "6, 9"),
                arrayOf("6, 9", "4, 5", "2, 1", "0, 3", "8, 7"),
                arrayOf("2, 1", "0, 3", "8, 7", "4, 5", "6, 9"),
                arrayOf("6, 9", "8, 7", "2, 1", "4, 5", "0, 3"),
                arrayOf("4, 5", "6, 9", "4, 5", "2, 1", "8, 7"),
                arrayOf("6, 3", "6, 9", "2, 1", "4, 5", "8, 7"))

        NBP_Number_1 = findViewById(R.id.NBP_Number_1)
        NBP_Number_2 = findViewById(R.id.NBP_Number_2)

        // The pickers span 0–9, which matches the ten digit rows 1–10 of scoreTable, so x + 1 in
        // getTotal stays within the table.
        NBP_Number_1?.maxValue = 9
        NBP_Number_1?.minValue = 0
        NBP_Number_2?.maxValue = 9
        NBP_Number_2?.minValue = 0
    }

    override fun onResume() {
        super.onResume()

        // Each return to the screen starts again from digits 0 and 0.
        NBP_Number_1?.value = 0
        NBP_Number_2?.value = 0
    }

    // Returns the score of the column in row x whose pair contains y, or 0
    fun getTotal(x: Int?, y: Int?): Int {
        // Scans the five columns of row x + 1 from left to right and returns the first one whose
        // pair text contains y's digit, so earlier columns win. Example: x = 0 and y = 3 check row
        // 1 and match "0, 3" in column 4, giving 60; y = 8 matches column 0, giving 100.
        for (i in 0..4) {
            if (scoreTable != null && x != null) {
                if (scoreTable!![x + 1][i].contains(y.toString())) {
                    return scoreTable!![0][i].toInt()
                }
            }
        }
        // Reached when no column matched or when the table or x is null; a null y becomes the text
        // "null" and never matches.
        return 0
    }

    // When user click on the final match button
    fun matchClickEvent(view: View) {
        totalResult = getTotal(NBP_Number_1?.value, NBP_Number_2?.value)
        // getTotal yields only 0 or 60–100, so this step raises a miss to 40 and leaves every
        // table score unchanged.
        if (totalResult < 50) totalResult += 40

        val score = LoveScore()
        // Only average is set on the LoveScore, and it travels to ResultActivity under the same
        // "matchLoveScore" key as the name match.
        score.average = totalResult.toFloat()
        saveScore(score.average)
        nextIntent = Intent()
        Log.e("Number: ", "$totalResult")
        val b = Bundle()
        b.putSerializable("matchLoveScore", score)
        nextIntent?.putExtras(b)
        nextIntent?.setClass(this, ResultActivity::class.java)

        val iad = ADSHelper.IAD_T_NUMBER
        if ((nextIntent != null) && (iad != null)) {
            // startActivity runs inside the callback given to ShowIADS, so ResultActivity opens
            // only when that helper invokes it.
            ADSHelper.ShowIADS(iad, Callable {
                startActivity(nextIntent!!)
            })
        }
    }

    private fun saveScore(score: Float) {
        val sharedPreferences = getSharedPreferences(Constants.SCORE, MODE_PRIVATE)
        // Overwrites the previous number match score in the SCORE preferences.
        sharedPreferences.edit().putFloat(Constants.NUMBER_MATCH, score).apply()
    }

    fun resetMatch(view: View) {
        val b = Bundle()
        val intent = Intent(applicationContext, ActivityWelcome::class.java)
        // Passes the number match type and title to ActivityWelcome, and finish removes this
        // screen so it is not left on the back stack.
        b.putSerializable("selectedMatchType", MatchType.NUMBER)
        b.putString("name", getString(R.string.number_match))
        intent.putExtras(b)
        startActivity(intent)
        finish()
    }

    fun share(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // Plain-text share of a fixed download message through the system chooser; the score is
        // not included.
        shareIntent.type = "text/plain"
        val shareBodyText = resources.getString(R.string.app_download_share)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name2))
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText)
        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_via)))
    }

    /**
     * Back behaves like resetMatch instead of returning to the previous activity.
     */
    override fun onBackPressed() {
        val b = Bundle()
        val intent = Intent(applicationContext, ActivityWelcome::class.java)
        b.putSerializable("selectedMatchType", MatchType.NUMBER)
        b.putString("name", getString(R.string.number_match))
        intent.putExtras(b)
        startActivity(intent)
        finish()
    }
}
