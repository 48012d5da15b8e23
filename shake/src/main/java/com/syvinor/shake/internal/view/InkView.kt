package com.syvinor.shake.internal.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.Serializable
import kotlin.math.hypot

/**
 * Freehand drawing over the screenshot. A stroke takes the colour chosen when it starts, and is
 * thinner where the finger moves faster, between the min and max stroke width (in dp). Points are
 * kept relative to the view's size, so kept drawings come back in place at another size. While
 * drawing is off, touches pass through to the views below.
 */
internal class InkView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * One stroke: its colour and its points as (x, y, width) triples, x and y relative to the view.
     */
    class Drawing(val color: Int, val points: ArrayList<Float> = arrayListOf()) : Serializable

    private var inkColor = Color.RED

    val color: Int
        get() = inkColor

    private var minStrokeWidth = 1.5f

    private var maxStrokeWidth = 6f

    private var borderRadius = 0f

    private var drawingEnabled = true

    private var drawings = arrayListOf<Drawing>()

    private var lastX = 0f

    private var lastY = 0f

    private var lastTime = 0L

    private var lastWidth = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val clipPath = Path()

    fun setColor(color: Int) {
        inkColor = color
    }

    fun setMinStrokeWidth(width: Float) {
        minStrokeWidth = width
    }

    fun setMaxStrokeWidth(width: Float) {
        maxStrokeWidth = width
    }

    fun setBorderRadius(radius: Float) {
        borderRadius = radius
        invalidate()
    }

    fun setDrawingEnabled(enabled: Boolean) {
        drawingEnabled = enabled
    }

    fun getDrawings(): ArrayList<Drawing> = ArrayList(drawings)

    fun setDrawings(drawings: ArrayList<*>?) {
        this.drawings = ArrayList(drawings?.filterIsInstance<Drawing>() ?: emptyList())
        invalidate()
    }

    fun clear() {
        drawings.clear()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!drawingEnabled || width == 0 || height == 0) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                drawings.add(Drawing(inkColor))
                lastWidth = maxStrokeWidth
                addPoint(event.x, event.y, event.eventTime, maxStrokeWidth)
            }
            MotionEvent.ACTION_MOVE -> {
                // Speed in px per ms; at FAST_SPEED or above the stroke is at its thinnest.
                val elapsed = (event.eventTime - lastTime).coerceAtLeast(1L)
                val speed = hypot(event.x - lastX, event.y - lastY) / elapsed
                val target = maxStrokeWidth - (maxStrokeWidth - minStrokeWidth) * (speed / FAST_SPEED).coerceAtMost(1f)
                // Eased towards the target so the width does not jump between points.
                addPoint(event.x, event.y, event.eventTime, lastWidth + (target - lastWidth) * 0.3f)
            }
        }
        return true
    }

    private fun addPoint(x: Float, y: Float, time: Long, strokeWidth: Float) {
        drawings.last().points.apply {
            add(x / width)
            add(y / height)
            add(strokeWidth)
        }
        lastX = x
        lastY = y
        lastTime = time
        lastWidth = strokeWidth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val w = width.toFloat()
        val h = height.toFloat()

        canvas.save()
        clipPath.reset()
        clipPath.addRoundRect(0f, 0f, w, h, borderRadius, borderRadius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        for (drawing in drawings) {
            val points = drawing.points
            if (points.size < 3) continue
            paint.color = drawing.color
            paint.strokeWidth = points[2] * density
            canvas.drawPoint(points[0] * w, points[1] * h, paint)
            var i = 3
            while (i + 2 < points.size) {
                paint.strokeWidth = (points[i - 1] + points[i + 2]) / 2 * density
                canvas.drawLine(points[i - 3] * w, points[i - 2] * h, points[i] * w, points[i + 1] * h, paint)
                i += 3
            }
        }
        canvas.restore()
    }

    private companion object {
        const val FAST_SPEED = 3f
    }
}
