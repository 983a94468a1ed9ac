package gvr.reallovetest2.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.github.anastr.speedviewlib.Speedometer

import gvr.reallovetest2.R

/**
 * The result screen's gauge: its dial image, then the needle and the score over it.
 */
class ImageLovemeter(context: Context, attrs: AttributeSet?) : Speedometer(context, attrs) {
    private val dial = context.getDrawable(R.drawable.lovemeter)

    override fun onDraw(canvas: Canvas) {
        dial.setBounds(0, 0, width, height)
        dial.draw(canvas)
        super.onDraw(canvas)
    }
}
