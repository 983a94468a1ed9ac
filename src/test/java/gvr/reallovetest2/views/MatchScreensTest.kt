/*
 * Drives each match screen through the path the app takes: main screen, heart, welcome screen,
 * typed names, Match, match screen. At each step the test takes the next started intent from the
 * shadow and builds a fresh activity from it. So every action must start exactly one activity, in
 * the expected order. Results are checked by reading the LoveScore in the "matchLoveScore" extra
 * and the float saved under the match's key in SCORE. Both are compared with MatchAlgorithms run
 * on the trimmed names or chosen dates.
 */
package gvr.reallovetest2.views

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.PicassoProvider
import gvr.reallovetest2.Constants
import gvr.reallovetest2.MainActivity
import gvr.reallovetest2.R
import gvr.reallovetest2.helpers.MatchAlgorithms
import gvr.reallovetest2.models.LoveScore
import gvr.reallovetest2.models.MatchType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/**
 * The match screens, each reached as the app reaches it: main screen, its item, the welcome screen
 * with two names, then match.
 */
@RunWith(RobolectricTestRunner::class)
class MatchScreensTest {
    /**
     * A getter, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val scores get() = app.getSharedPreferences(Constants.SCORE, 0)
    /**
     * Name match is missing here because its heart opens NameMatchActivity without a welcome
     * screen.
     */
    private val items = mapOf(MatchType.DATE to R.id.dateMatchImageView, MatchType.PHOTO to R.id.photoMatchImageView,
        MatchType.THUMB to R.id.thumbMatchImageView, MatchType.NUMBER to R.id.numberImageView)
    private val screens = mapOf(MatchType.DATE to DateMatchActivity::class.java, MatchType.PHOTO to PhotoMatchActivity::class.java,
        MatchType.THUMB to ThumbMatchActivity::class.java, MatchType.NUMBER to NumberMatch::class.java)

    @Before
    fun host() {
        // Every media source gets default info, so screen sounds don't fail. PicassoProvider is
        // set up so the photo screen's image loading has its context.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Moves the main looper clock on by millis and runs every task due by then. With 0 it runs
     * only the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Removes the intent it returns, so two calls give two different starts. Returns null when
     * nothing was started.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * Opens the class named in the intent and passes that intent as its extras. This is how each
     * screen gets what the screen before it sent.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun Activity.tap(text: Int) {
        val found = ArrayList<View>()
        // Looks up buttons by their shown text, not by id, so the same helper works on any screen
        // that has a button with that label.
        window.decorView.findViewsWithText(found, getString(text), View.FIND_VIEWS_WITH_TEXT)
        // single() fails when no button or more than one button has the label. The idle afterwards
        // runs what the click posted.
        found.filterIsInstance<Button>().single().performClick()
        idle()
    }

    private fun Activity.type(yourName: String, partnerName: String) {
        findViewById<EditText>(R.id.yourNameEditText).setText(yourName)
        findViewById<EditText>(R.id.partnerNameEditText).setText(partnerName)
        tap(R.string.match)
    }

    /**
     * Opens a new main screen each time, so no intents from an earlier round are left to read.
     */
    private fun welcome(type: MatchType): Activity {
        val main = open(Intent(app, MainActivity::class.java))
        main.findViewById<View>(items.getValue(type)).performClick()
        return open(main.next()!!)
    }

    private fun matchScreen(type: MatchType): Activity {
        val welcome = welcome(type)
        // Always "Romeo" and "Juliet", so the expected score can be computed from the same names.
        welcome.type("Romeo", "Juliet")
        return open(welcome.next()!!)
    }

    private fun Activity.resultScore(): LoveScore {
        val next = next()!!
        // Consumes the screen's next intent and requires it to open ResultActivity.
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        return next.getSerializableExtra("matchLoveScore") as LoveScore
    }

    private fun assertSaved(key: String, expected: LoveScore, score: LoveScore) {
        // Exact comparisons: the result's average must equal the algorithm's, and the saved float
        // must equal the result's.
        assertEquals(expected.average, score.average, 0f)
        assertEquals(score.average, scores.getFloat(key, -1f), 0f)
    }

    @Test
    fun welcomeOpensTheScreenOfItsMatchWithTheNames() {
        for ((type, screen) in screens) {
            val welcome = welcome(type)
            assertEquals(welcome.getString(mapOf(MatchType.DATE to R.string.date_match, MatchType.PHOTO to R.string.photo_match,
                MatchType.THUMB to R.string.thumb_match, MatchType.NUMBER to R.string.number_match).getValue(type)),
                welcome.findViewById<TextView>(R.id.mainTitleTextView2).text.toString())
            // A name of only spaces is refused with a toast and starts nothing.
            welcome.type(" ", "Juliet")
            assertEquals(welcome.getString(R.string.enter_lovers_name), ShadowToast.getTextOfLatestToast())
            assertNull(welcome.next())
            // Extra spaces are stripped before the names go into the yourName and partnerName
            // extras.
            welcome.type(" Romeo ", "Juliet")
            val next = welcome.next()!!
            assertEquals(screen.name, next.component!!.className)
            assertEquals("Romeo", next.getStringExtra("yourName"))
            assertEquals("Juliet", next.getStringExtra("partnerName"))
            // Welcome finishes itself after it starts the match screen.
            assertTrue(welcome.isFinishing)
        }
        val welcome = welcome(MatchType.DATE)
        welcome.onBackPressed()
        val back = welcome.next()!!
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // The flags must be exactly CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags)
    }

    @Test
    fun nameMatchScoresTheTrimmedNames() {
        val main = open(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.nameMatchImageView).performClick()
        val name = open(main.next()!!)
        name.type(" ", "Juliet")
        assertEquals(name.getString(R.string.enter_lovers_name), ShadowToast.getTextOfLatestToast())
        assertNull(name.next())
        // The expected score uses the trimmed names, so trimming happens before scoring.
        name.type("  Romeo ", " Juliet  ")
        assertSaved(Constants.NAME_MATCH, MatchAlgorithms.nameMatchAlgorithm("Romeo", "Juliet"), name.resultScore())

        name.onBackPressed()
        val back = name.next()!!
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags)
        // Home finishes the screen.
        name.tap(R.string.home)
        assertTrue(name.isFinishing)
    }

    @Test
    fun dateMatchNeedsBothDates() {
        val date = matchScreen(MatchType.DATE)
        // With no date chosen, Match shows an error and starts nothing.
        date.tap(R.string.match)
        assertEquals(date.getString(R.string.select_date_error), ShadowToast.getTextOfLatestToast())
        for ((id, day) in listOf(R.id.yourDateTextView to 5, R.id.partnerDateTextView to 17)) {
            val field = date.findViewById<TextView>(id)
            // A touch-down is sent before the click, as a real tap would do, before the field
            // opens its DatePickerDialog.
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            field.performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months count from 0, so 2 is March. The field shows "5/03/1990": the
            // month gets a leading zero, the day does not.
            picker.updateDate(1990, 2, day)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("$day/03/1990", field.text.toString())
        }
        date.tap(R.string.match)
        // The expected score is worked out from the two strings the fields show.
        assertSaved(Constants.DATE_MATCH, MatchAlgorithms.dateMatchAlgorithm("5/03/1990", "17/03/1990"), date.resultScore())
    }

    @Test
    fun numberMatchScoresThePairFromTheTable() {
        val number = matchScreen(MatchType.NUMBER)
        // The labels come from the two names passed in the intent.
        assertEquals("Romeo's number", number.findViewById<TextView>(R.id.yourNumberTextView).text.toString())
        assertEquals("Juliet's number", number.findViewById<TextView>(R.id.partnerNumberTextView).text.toString())
        // Each pair of picks gives a fixed score: 7 and 4 give 70, 8 and 0 give 40. The second
        // round also shows the saved value is overwritten.
        for ((pair, expected) in listOf(Pair(7, 4) to 70f, Pair(8, 0) to 40f)) {
            number.findViewById<NumberPicker>(R.id.NBP_Number_1).value = pair.first
            number.findViewById<NumberPicker>(R.id.NBP_Number_2).value = pair.second
            number.tap(R.string.match)
            assertEquals(expected, number.resultScore().average)
            assertEquals(expected, scores.getFloat(Constants.NUMBER_MATCH, -1f))
        }
        assertEquals(0, (number as NumberMatch).getTotal(8, 0))
    }

    private fun PhotoMatchActivity.pickGallery(slot: Int) {
        findViewById<View>(slot).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
    }

    @Test
    fun photoMatchLoadsBothPhotos() {
        val photo = matchScreen(MatchType.PHOTO) as PhotoMatchActivity
        photo.tap(R.string.match)
        assertEquals(photo.getString(R.string.select_photos), ShadowToast.getTextOfLatestToast())

        // With storage permissions denied, picking must ask for permission and must not open the
        // chooser.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        photo.pickGallery(R.id.yourPhotoImageView)
        // Takes every started-for-result intent until the queue is empty. generateSequence stops
        // at the first null.
        val started = generateSequence { shadowOf(photo).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertTrue(PackageManager.ACTION_REQUEST_PERMISSIONS in started && Intent.ACTION_CHOOSER !in started)
        // -1 is PackageManager.PERMISSION_DENIED. A denial answer to request 1 shows the toast.
        photo.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals("You need to grant storage read permission to upload picture", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val png = ByteArrayOutputStream()
        // An 8 by 8 PNG, so the resolver returns an image that can be decoded.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        for (slot in listOf(R.id.yourPhotoImageView, R.id.partnerPhotoImageView)) {
            photo.pickGallery(slot)
            val chooser = shadowOf(photo).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
            val uri = Uri.parse("content://gallery/$slot")
            // The shadow resolver hands these bytes to whoever opens this uri.
            shadowOf(photo.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
            // Sends the chooser's result with the uri to the screen, as if the gallery had
            // returned it.
            shadowOf(photo).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
            val slotView = photo.findViewById<ImageView>(slot)
            // The image decodes off the main thread. The loop checks up to 40 times, sleeping 25
            // ms and moving the looper on 250 ms each time, and stops checking once a drawable is
            // set.
            for (i in 1..40) if (slotView.drawable == null) {
                Thread.sleep(25)
                idle(250)
            }
            // The slot must show the loaded picture, not the photoupload drawable.
            assertNotEquals(R.drawable.photoupload, shadowOf(slotView.drawable).createdFromResId)
        }
        photo.tap(R.string.match)
        // The score comes from the names alone, so the expected value ignores the pictures.
        assertSaved(Constants.PHOTO_MATCH, MatchAlgorithms.photoMatchAlgorithm("Romeo", "Juliet"), photo.resultScore())
    }

    @Test
    fun thumbMatchScansBothThumbs() {
        val thumb = matchScreen(MatchType.THUMB)
        thumb.tap(R.string.match)
        // Match before any scan shows this toast and starts nothing.
        assertEquals("Thumbs are empty", ShadowToast.getTextOfLatestToast())
        // A touch-down on each pad starts its scan. After 2 seconds the pad is hidden and its
        // image view holds a print.
        val prints = listOf(R.id.scan_bg1 to R.id.scan_image1, R.id.scan_bg2 to R.id.scan_image2).map { (pad, image) ->
            thumb.findViewById<View>(pad).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            idle(2000)
            assertEquals(View.INVISIBLE, thumb.findViewById<View>(pad).visibility)
            thumb.findViewById<ImageView>(image).drawable.also { assertNotNull(it) }
        }
        // The two prints must come from different drawable resources.
        assertNotEquals(shadowOf(prints[0]).createdFromResId, shadowOf(prints[1]).createdFromResId)
        thumb.tap(R.string.match)
        assertSaved(Constants.THUMB_MATCH, MatchAlgorithms.thumbMatchAlgorithm("Romeo", "Juliet"), thumb.resultScore())
    }

    @Test
    fun shareSendsTheDownloadText() {
        for (type in screens.keys) {
            val screen = matchScreen(type)
            // The share intent's text is the same on all four screens.
            screen.tap(R.string.share)
            val chooser = screen.next()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(screen.getString(R.string.app_download_share),
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun againAndBackReopenTheWelcomeOfTheMatch() {
        for (type in screens.keys) {
            val screen = matchScreen(type)
            // Both again and back start the welcome screen. The two intents are read in the order
            // the actions ran.
            screen.tap(R.string.again)
            screen.onBackPressed()
            for (next in listOf(screen.next()!!, screen.next()!!)) {
                assertEquals(ActivityWelcome::class.java.name, next.component!!.className)
                assertEquals(type, next.getSerializableExtra("selectedMatchType"))
                // The title passed in the name extra must match the title the new welcome screen
                // shows.
                assertEquals(open(next).findViewById<TextView>(R.id.mainTitleTextView2).text.toString(), next.getStringExtra("name"))
            }
        }
    }
}
