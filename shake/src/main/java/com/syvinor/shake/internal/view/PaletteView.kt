package com.syvinor.shake.internal.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.min

/**
 * A row of colour swatches; the selected one is ringed. A tap picks a colour and hides the
 * palette. The listener is told of each pick and of the palette being shown or hidden.
 */
internal class PaletteView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface PaletteListener {
        fun onColorPicked(position: Int, value: Int)
        fun onVisibilityChanged(visible: Boolean)
    }

    private var listener: PaletteListener? = null

    private var colors = IntArray(0)

    private var selectedIndex = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setPaletteListener(listener: PaletteListener?) {
        this.listener = listener
    }

    fun setPaletteColors(colors: IntArray?) {
        this.colors = colors ?: IntArray(0)
        invalidate()
    }

    /**
     * Selects the colour at the index and tells the listener of it as a pick; an index outside the
     * palette is ignored.
     */
    fun setSelectedIndex(index: Int) {
        if (index !in colors.indices) return
        selectedIndex = index
        invalidate()
        listener?.onColorPicked(index, colors[index])
    }

    /**
     * Shows the palette afresh, in place of the tool bar.
     */
    fun show() {
        visibility = VISIBLE
        listener?.onVisibilityChanged(true)
    }

    fun hide() {
        visibility = GONE
        listener?.onVisibilityChanged(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (colors.isEmpty() || width == 0) return false
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val index = (event.x / width * colors.size).toInt().coerceIn(0, colors.size - 1)
            setSelectedIndex(index)
            hide()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (colors.isEmpty()) return
        val cellWidth = width.toFloat() / colors.size
        val radius = min(cellWidth, height.toFloat()) / 2 * 0.6f
        val ringWidth = radius / 4
        for ((index, color) in colors.withIndex()) {
            val cx = cellWidth * index + cellWidth / 2
            val cy = height / 2f
            paint.color = color
            paint.style = Paint.Style.FILL
            canvas.drawCircle(cx, cy, radius, paint)
            if (index == selectedIndex) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = ringWidth
                canvas.drawCircle(cx, cy, radius + ringWidth * 2, paint)
            }
        }
    }
}
