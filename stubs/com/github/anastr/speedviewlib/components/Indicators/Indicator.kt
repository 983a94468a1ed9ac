// Stand-in for SpeedView's indicator (com.github.anastr:speedviewlib), which no registry here
// serves; written from CustomIndicator's calls. The gauge that holds it sets its centre, size and
// padding, then has it draw itself at the gauge's degree.
package com.github.anastr.speedviewlib.components.Indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

abstract class Indicator<I : Indicator<I>>(context: Context) {
    private val density = context.resources.displayMetrics.density
    val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var indicatorWidth = getDefaultIndicatorWidth()
    var indicatorColor = Color.RED
    var centerX = 0f
    var centerY = 0f
    var viewSize = 0f
    var padding = 0f
    var isInEditMode = false

    fun dpTOpx(dp: Float) = dp * density

    abstract fun getDefaultIndicatorWidth(): Float

    abstract fun draw(canvas: Canvas, degree: Float)

    abstract fun updateIndicator()

    abstract fun setWithEffects(withEffects: Boolean)
}
