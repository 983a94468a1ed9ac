/*
 * Collects two names, trims surrounding whitespace and control characters from each, and, if both
 * are non-empty, scores them with MatchAlgorithms.nameMatchAlgorithm. It then stores the average
 * in shared preferences and opens ResultActivity with the score as a serializable extra. onCreate
 * binds the views and sets the title from the optional "name" extra, and onResume clears both
 * inputs each time the screen returns to the foreground. matchClickEvent and home are view click
 * handlers, and back navigation goes to MainActivity rather than to the previous screen.
 */
package gvr.reallovetest2.views

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import gvr.reallovetest2.Constants
import gvr.reallovetest2.MainActivity
import gvr.reallovetest2.R
import gvr.reallovetest2.helpers.MatchAlgorithms
import java.util.Arrays

// This just allows user to input the names and passes them to ResultActivity
class NameMatchActivity : BaseActivity() {

    private var nextIntent: Intent? = null
    private var activityName: String? = null

    // References to the name inputs on activity_name_match.xml
    private var yournameEditText: EditText? = null
    private var partnernameEditText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_match)

        // Ads
        MobileAds.initialize(applicationContext)
        val mAdView: AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //Getting intent
        val b = intent.extras
        if (b != null) {
            activityName = b.getString("name")
        }

        val mainTitleTextView: TextView = findViewById(R.id.mainTitleTextView2)
        // Title comes from the caller, falling back to the default name match title
        mainTitleTextView.text = (activityName ?: getString(R.string.name_match))

        yournameEditText = findViewById(R.id.yourNameEditText)
        partnernameEditText = findViewById(R.id.partnerNameEditText)
    }

    override fun onResume() {
        super.onResume()

        // Clearing here rather than in onCreate also empties the fields when the user comes back
        // from ResultActivity, so the previous names are not reused.
        yournameEditText?.setText("")
        partnernameEditText?.setText("")
    }

    // When user click on the match button
    fun matchClickEvent(view: View) {
        // Getting the strings entered in the editText and trimming them.
        // Trimming removes the whitespace before and after a name.
        var yourName = yournameEditText?.text.toString()
        // Manual trim: first advances past leading characters whose code is at most a space, which
        // also covers control characters, then lastIndex walks back over trailing ones. The loop
        // stops as soon as both ends hold a visible character. Example: "  Ann " gives first 2 and
        // lastIndex 4, so the substring is "Ann".
        var first = 0
        var lastIndex = yourName.length - 1
        var firstNonWhitespaceCharacterFound = false
        var lastNonWhitespaceCharacterFound = false
        while (first <= lastIndex) {
            val index = if (!firstNonWhitespaceCharacterFound) first else lastIndex
            val match = yourName[index] <= ' '

            if (!firstNonWhitespaceCharacterFound) {
                if (!match) {
                    firstNonWhitespaceCharacterFound = true
                } else {
                    first++
                }
            } else {
                if (!match) {
                    lastNonWhitespaceCharacterFound = true
                } else {
                    lastIndex--
                }
            }

            if (lastNonWhitespaceCharacterFound) {
                break
            }
        }

        // For empty input first is 0 and lastIndex -1; for all-blank input first ends at length
        // and lastIndex at length - 1. Either way the result is the empty string rather than an
        // exception.
        yourName = yourName.subSequence(first, lastIndex + 1).toString()

        var partnerName = partnernameEditText?.text.toString()
        first = 0
        lastIndex = partnerName.length - 1
        firstNonWhitespaceCharacterFound = false
        lastNonWhitespaceCharacterFound = false

        // Same two-ended scan as above, applied to the partner's name with the counters reset.
        while (first <= lastIndex) {
            val index = if (!firstNonWhitespaceCharacterFound) first else lastIndex
            val match = partnerName[index] <= ' '

            if (!firstNonWhitespaceCharacterFound) {
                if (!match) {
                    firstNonWhitespaceCharacterFound = true
                } else {
                    first++
                }
            } else {
                if (!match) {
                    lastNonWhitespaceCharacterFound = true
                } else {
                    lastIndex--
                }
            }

            if (lastNonWhitespaceCharacterFound) {
                break
            }
        }

        partnerName = partnerName.subSequence(first, lastIndex + 1).toString()

        //Showing an error or loading the next activity depending on input from user
        if (yourName.isEmpty() || partnerName.isEmpty()) {
            // If either name is empty after trimming, the method stops here and nothing is scored
            // or saved.
            Toast.makeText(this, R.string.enter_lovers_name, Toast.LENGTH_SHORT).show()
        } else {
            nextIntent = Intent()
            val b = Bundle()
            // Calling the algorithm here which calculates the score
            // and pass the object to the next activity
            val score = MatchAlgorithms.nameMatchAlgorithm(yourName, partnerName)
            // Uses the same "matchLoveScore" key that NumberMatch uses when it opens
            // ResultActivity.
            b.putSerializable("matchLoveScore", score)
            nextIntent?.putExtras(b)
            nextIntent?.setClass(this, ResultActivity::class.java)

            // Only the average is persisted, and it overwrites the value from the previous name
            // match.
            saveScore(score.average)

            Log.d("Checking the array", "the array is - ${Arrays.toString(score.loveScores)}")

            startActivity(nextIntent!!)
        }
    }

    private fun saveScore(score: Float) {
        val sharedPreferences = getSharedPreferences(Constants.SCORE, MODE_PRIVATE)
        // apply writes asynchronously, and the Constants.NAME_MATCH key keeps this score separate
        // from the number match score in the same SCORE file.
        sharedPreferences.edit().putFloat(Constants.NAME_MATCH, score).apply()
    }

    fun home(view: View) {
        // Click handler that closes only this activity and returns to whatever is below it in the
        // back stack.
        finish()
    }

    override fun onBackPressed() {
        // Return to the main screen
        val intent = Intent(this, MainActivity::class.java)
        // Replaces the default back behaviour by bringing up MainActivity; CLEAR_TOP removes the
        // activities above an existing MainActivity instance in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
