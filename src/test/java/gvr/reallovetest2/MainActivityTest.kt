/*
 * Robolectric tests of the main screen. Before each test, three scores go into the SCORE
 * preferences and date and number stay unset. Each test then builds MainActivity through its whole
 * start-up and checks one of four things: the percentages it shows, the screen each heart opens,
 * the reset dialog, or the text it shares. The expected values follow from those seeded numbers.
 * 80.6 shows as "80%", so shown scores are cut to whole numbers, not rounded.
 */
package gvr.reallovetest2

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import gvr.reallovetest2.models.MatchType
import gvr.reallovetest2.views.ActivityWelcome
import gvr.reallovetest2.views.NameMatchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use opens the preferences again and reads what the activity has written so
     * far. Mode 0 is private mode.
     */
    private val scores get() = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SCORE, 0)

    @Before
    fun describeMedia() {
        // Gives every media source a default info under Robolectric's player shadow, so sound the
        // screens play doesn't fail for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Name 80.6, thumb 61.2 and photo 90 are stored. Date and number are not stored, so they
        // read as 0 wherever a 0 default is used.
        scores.edit().putFloat(Constants.NAME_MATCH, 80.6f).putFloat(Constants.THUMB_MATCH, 61.2f)
            .putFloat(Constants.PHOTO_MATCH, 90f).apply()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * filled before any assertion.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsScoresAndTheAverageOfThePlayedOnesWithoutPhoto() {
        val main = start()
        // Expected total: (80.6 + 61.2) / 2 = 70.9, cut to "70%". Photo's 90 and the two zero
        // scores are left out of it. With all three stored scores it would be "77%".
        assertEquals(listOf("80%", "0%", "61%", "90%", "0%", "70%"),
            listOf(R.id.txtName, R.id.txtDate, R.id.txtThumb, R.id.txtPhoto, R.id.txtNumber, R.id.txtTotal).map { main.text(it) })
    }

    @Test
    fun heartClickOpensTheMatchOfTheItem() {
        val main = start()
        main.findViewById<View>(R.id.nameMatchImageView).performClick()
        // The name heart opens NameMatchActivity directly. The other hearts go through the welcome
        // screen.
        assertEquals(NameMatchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Each other heart starts ActivityWelcome and passes its match type and its title string
        // as extras.
        for ((id, type, title) in listOf(Triple(R.id.dateMatchImageView, MatchType.DATE, R.string.date_match),
                Triple(R.id.thumbMatchImageView, MatchType.THUMB, R.string.thumb_match),
                Triple(R.id.photoMatchImageView, MatchType.PHOTO, R.string.photo_match),
                Triple(R.id.numberImageView, MatchType.NUMBER, R.string.number_match))) {
            main.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so every click in the loop is
            // checked against its own intent.
            val next = shadowOf(main).nextStartedActivity
            assertEquals(ActivityWelcome::class.java.name, next.component!!.className)
            assertEquals(type, next.getSerializableExtra("selectedMatchType"))
            assertEquals(main.getString(title), next.getStringExtra("name"))
        }
    }

    @Test
    fun resetClearsScoresOnlyOnYes() {
        // The controller is kept so that both dialogs and the final check act on the same activity
        // instance.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        controller.get().findViewById<View>(R.id.btnReset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the tasks the dialog click posted on the main looper, so any preference writes are
        // done before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Answering no leaves the seeded score as it was.
        assertEquals(80.6f, scores.getFloat(Constants.NAME_MATCH, -1f))

        controller.get().findViewById<View>(R.id.btnReset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (key in listOf(Constants.NAME_MATCH, Constants.DATE_MATCH, Constants.THUMB_MATCH, Constants.PHOTO_MATCH, Constants.NUMBER_MATCH))
            // The -1 default tells a missing key from a stored 0. Date and number were never
            // seeded, so this shows that yes writes all five keys.
            assertEquals(0f, scores.getFloat(key, -1f))
        // The shown total updates on the open screen, with no restart.
        assertEquals("0%", controller.get().text(R.id.txtTotal))
    }

    @Test
    fun shareSendsTheAverage() {
        val main = start()
        main.findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT, so the shared text is read from
        // there.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared figure is the same 70% the total shows.
        assertEquals(main.getString(R.string.love_percentage_is) + "70%", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
