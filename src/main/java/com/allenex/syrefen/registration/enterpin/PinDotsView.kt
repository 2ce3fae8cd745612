/*
 * Draws a row of evenly spaced circles in the theme's primary text colour, one for each entry of
 * the array given to setDots. A true entry is drawn as an outline and a false one as a filled
 * disc. Each setDots call copies the array and redraws.
 */
package com.allenex.syrefen.registration.enterpin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One dot per PIN position: filled where a digit is typed, hollow where the position is still
 * empty.
 */
class PinDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var dots = BooleanArray(0)

    /**
     * One paint serves every dot, and onDraw switches its style for each dot. The colour is read
     * once, when the view is built, and the stroke is 2dp wide.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = currentTextColor()
        strokeWidth = resources.displayMetrics.density * 2
    }

    /**
     * dots[i] is true where position i is empty.
     */
    fun setDots(dots: BooleanArray) {
        this.dots = dots.copyOf()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dots.isEmpty()) return

        val step = width.toFloat() / dots.size
        // Example: a width of 400, four dots and a height of 60 give a step of 100, a radius of 15
        // and centres at 50, 150, 250 and 350.
        val radius = minOf(step, height.toFloat()) / 4
        for (i in dots.indices) {
            paint.style = if (dots[i]) Paint.Style.STROKE else Paint.Style.FILL
            canvas.drawCircle(step * i + step / 2, height / 2f, radius, paint)
        }
    }

    private fun currentTextColor(): Int {
        val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val color = array.getColor(0, 0xFF000000.toInt())
        array.recycle()
        return color
    }
}
