// Stand-in for SpeedView's gauge (com.github.anastr:speedviewlib), which no registry here serves;
// written from ResultActivity's calls. It keeps a speed from 0 to its max speed, moves it to a
// target over time, and draws its indicator at that speed's degree with the speed text and unit.
package com.github.anastr.speedviewlib

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.anastr.speedviewlib.components.Indicators.Indicator

abstract class Speedometer(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var indicator: Indicator<*>? = null
    private var maxSpeed = 100
    private var unit = ""
    private var unitUnderSpeedText = false
    private var animator: ValueAnimator? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var speed = 0f
        private set

    init {
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 24 * resources.displayMetrics.density
    }

    fun setIndicator(indicator: Indicator<*>) {
        this.indicator = indicator
        placeIndicator()
    }

    fun setIndicatorColor(color: Int) {
        indicator?.indicatorColor = color
        placeIndicator()
    }

    // The needle here never trembles.
    fun setWithTremble(withTremble: Boolean) {}

    fun setUnit(unit: String) {
        this.unit = unit
        invalidate()
    }

    fun setUnitUnderSpeedText(unitUnderSpeedText: Boolean) {
        this.unitUnderSpeedText = unitUnderSpeedText
        invalidate()
    }

    fun setMaxSpeed(maxSpeed: Int) {
        this.maxSpeed = maxSpeed
        invalidate()
    }

    fun speedTo(speed: Float) {
        animator?.cancel()
        val animator = ValueAnimator.ofFloat(this.speed, speed.coerceIn(0f, maxSpeed.toFloat()))
        animator.duration = 2000
        animator.addUpdateListener {
            this.speed = it.animatedValue as Float
            invalidate()
        }
        animator.start()
        this.animator = animator
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        placeIndicator()
    }

    private fun placeIndicator() {
        indicator?.let {
            it.centerX = width / 2f
            it.centerY = height / 2f
            it.viewSize = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
            it.padding = paddingTop.toFloat()
            it.isInEditMode = isInEditMode
            it.setWithEffects(true)
            it.updateIndicator()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 0 speed points to the lower left (135 degrees clockwise from pointing right) and the max
        // speed to the lower right, 270 degrees further on.
        indicator?.draw(canvas, 135 + 270 * speed / maxSpeed)
        val y = height * 0.8f
        if (unitUnderSpeedText) {
            canvas.drawText(speed.toInt().toString(), width / 2f, y - textPaint.textSize, textPaint)
            canvas.drawText(unit, width / 2f, y, textPaint)
        } else {
            canvas.drawText(speed.toInt().toString() + unit, width / 2f, y, textPaint)
        }
    }
}
