/*
 * This screen collects two names and forwards them to the match screen that the launching intent
 * selected. onCreate loads a banner ad, styles the title, and reads the optional
 * "selectedMatchType" and "name" extras. matchClickEvent trims and checks both names, puts them in
 * a bundle as "yourName" and "partnerName", picks the target class from the match type, then
 * finishes this screen. Pressing back returns to MainActivity instead of following the default
 * back behavior.
 */
package gvr.reallovetest2.views

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import gvr.reallovetest2.MainActivity
import gvr.reallovetest2.R
import gvr.reallovetest2.models.MatchType

class ActivityWelcome : BaseActivity() {

    private var nextIntent: Intent? = null
    private var yournameEditText: EditText? = null
    private var partnernameEditText: EditText? = null

    /**
     * Set from the launching intent's extras in onCreate, and read only by the when-switch in
     * matchClickEvent.
     */
    private var selectedMatchType: MatchType? = null
    private var activityName: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        MobileAds.initialize(applicationContext)
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val swissTypeface = Typeface.createFromAsset(assets, "fonts/swis.ttf")
        findViewById<TextView>(R.id.mainTitleTextView2)
            .typeface = swissTypeface

        intent.extras?.let {
            selectedMatchType = it.getSerializable("selectedMatchType") as MatchType
            activityName = it.getString("name")
        }

        // Falls back to the default name-match title when no "name" extra was passed.
        findViewById<TextView>(R.id.mainTitleTextView2).text =
            activityName ?: getString(R.string.name_match)

        yournameEditText = findViewById(R.id.yourNameEditText)
        partnernameEditText = findViewById(R.id.partnerNameEditText)
    }

    fun matchClickEvent(view: View) {
        //validation
        fun trim(s: CharSequence): CharSequence? {
            var start = 0
            var end = s.length - 1
            var startFound = false
            while (start <= end) {
                val index = if (startFound) end else start
                val match = s[index] <= ' '
                if (!startFound) {
                    if (!match) startFound = true else start++
                } else {
                    if (!match) break
                    end--
                }
            }
            return s.subSequence(start, end + 1)
        }
        val yourName = trim(yournameEditText?.text.toString()).toString()
        val partnerName = trim(partnernameEditText?.text.toString()).toString()

        // A name made only of spaces trims to empty, so it is rejected here with a toast.
        if (yourName.isEmpty() || partnerName.isEmpty()) {
            Toast.makeText(this@ActivityWelcome, R.string.enter_lovers_name, Toast.LENGTH_SHORT).show()
        } else {
            nextIntent = Intent()
            val bundle = Bundle()
            bundle.putString("yourName", yourName)
            bundle.putString("partnerName", partnerName)
            nextIntent!!.putExtras(bundle)

            // The bundle with both names is attached before this switch, so whichever screen is
            // chosen receives the same "yourName" and "partnerName" extras.
            when (selectedMatchType) {
                MatchType.NAME -> {

                }
                MatchType.DATE -> nextIntent!!.setClass(this@ActivityWelcome, DateMatchActivity::class.java)
                MatchType.PHOTO -> nextIntent!!.setClass(this@ActivityWelcome, PhotoMatchActivity::class.java)
	        MatchType.THUMB -> nextIntent!!.setClass(this@ActivityWelcome, ThumbMatchActivity::class.java)
        	MatchType.NUMBER -> nextIntent!!.setClass(this@ActivityWelcome, NumberMatch::class.java)
                null -> {}
            }

            startActivity(nextIntent)
            // Finishing removes this screen from the back stack. Match screens such as
            // DateMatchActivity recreate it with fresh extras when the user presses back.
            finish()
        }
    }


    //Handle back key press
    public override fun onBackPressed() {
        // With CLEAR_TOP, an existing MainActivity in the task has every activity above it closed,
        // including this one, instead of a new copy being stacked on top.
        val intent = Intent(this@ActivityWelcome, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
