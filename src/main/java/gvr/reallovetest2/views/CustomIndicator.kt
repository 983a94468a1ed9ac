/*
 * This is a speedometer needle for the speedview library. updateIndicator builds a triangle whose
 * tip sits at one fifth of viewSize and whose base sits at three fifths, with a half-circle cap
 * below the base. draw rotates the canvas about the centre by degree + 90 and paints that cached
 * path, so updateIndicator must run after geometry or colour changes.
 */
package gvr.reallovetest2.views

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

import com.github.anastr.speedviewlib.components.Indicators.Indicator

class CustomIndicator(context: Context) : Indicator<CustomIndicator>(context) {
    private val indicatorPath = Path()

    init {
        updateIndicator()
    }

    override fun getDefaultIndicatorWidth(): Float {
        // This 14 dp value serves as both the half-width of the triangle's base and the radius of
        // its rounded cap.
        return dpTOpx(14f)
    }

    override fun draw(canvas: Canvas, degree: Float) {
        canvas.save()
        // The path points straight up. Adding 90 means degree -90 draws it upright and degree 0
        // points it to the right.
        canvas.rotate(degree + 90, centerX, centerY)
        canvas.drawPath(indicatorPath, indicatorPaint)
        canvas.restore()
    }

    override fun updateIndicator() {
        indicatorPath.reset()
        indicatorPath.moveTo(centerX, viewSize / 5f + padding)
        val baseY = viewSize * 3f / 5f + padding
        indicatorPath.lineTo(centerX - indicatorWidth, baseY)
        indicatorPath.lineTo(centerX + indicatorWidth, baseY)
        val arcRect = RectF(
                centerX - indicatorWidth, baseY - indicatorWidth,
                centerX + indicatorWidth, baseY + indicatorWidth
        )
        // Sweeping from 0 to 180 degrees in screen coordinates traces the lower half of the
        // circle, which rounds off the base below baseY.
        indicatorPath.addArc(arcRect, 0f, 180f)
        indicatorPaint.color = indicatorColor
    }

    override fun setWithEffects(withEffects: Boolean) {
        // The blur is skipped in edit mode, so the layout preview draws a plain needle.
        if (withEffects && !isInEditMode) {
            indicatorPaint.maskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.SOLID)
        } else {
            indicatorPaint.maskFilter = null
        }
    }
}
