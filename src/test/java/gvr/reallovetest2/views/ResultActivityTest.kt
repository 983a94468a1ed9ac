/*
 * Starts ResultActivity with only a LoveScore whose average is 80.6, then moves the main looper
 * clock forward. One test lets the count finish and checks the shown percent, the gauge, and that
 * drawing works. The other presses back partway through and checks the count stops.
 */
package gvr.reallovetest2.views

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import gvr.reallovetest2.R
import gvr.reallovetest2.models.LoveScore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private fun start(): ResultActivity {
        val score = LoveScore()
        score.average = 80.6f
        // The same extra key the match screens use to pass their score.
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("matchLoveScore", score)
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    @Test
    fun countsUpToTheScoreAndMovesTheGauge() {
        val result = start()
        // Ten seconds of looper time lets the count and the gauge animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // 80.6 is shown as "81%", so here the score is rounded.
        assertEquals("81%", result.findViewById<TextView>(R.id.score).text.toString())
        // The gauge ends at 78.6, two below the average.
        assertEquals(78.6f, result.findViewById<ImageLovemeter>(R.id.imageSpeedometer).speed, 0.001f)
        val root = result.window.decorView
        // Draws the whole view tree into a bitmap, which runs ImageLovemeter's dial drawing and
        // the gauge drawing without error.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun backDropsTheCountAndFinishes() {
        val result = start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shown = result.findViewById<TextView>(R.id.score).text.toString()
        result.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The text shown after one second is still there ten seconds after back, so back stops the
        // count.
        assertEquals(shown, result.findViewById<TextView>(R.id.score).text.toString())
        assertTrue(result.isFinishing)
    }
}
