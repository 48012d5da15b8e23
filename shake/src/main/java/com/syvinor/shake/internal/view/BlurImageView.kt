/*
 * A shrunken copy of the bitmap, stretched back over the full image, gives the blur, and each
 * rectangle only decides where that copy shows through. onDraw paints the image inside a rounded
 * clip, then paints the shrunken copy once per rectangle, clipped to it. setImage must come first:
 * touches and drawing do nothing without an image. It also replaces the rectangle list and
 * requests a layout, so onMeasure can fit the view to the image's aspect ratio. getBlurs returns a
 * new list, so edits to that list do not reach the view.
 */
package com.syvinor.shake.internal.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Shows the screenshot with rounded corners, sized to the image's shape within the space it is
 * given. A rectangle dragged over it is blurred; it only gets the touches the ink view above lets
 * through, i.e. while drawing is off. Each blur is kept as (left, top, right, bottom) relative to
 * the view's size.
 */
internal class BlurImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var image: Bitmap? = null

    /**
     * The image shrunk by BLUR_SCALE; drawn back at full size it looks blurred.
     */
    private var blurredImage: Bitmap? = null

    /**
     * Each entry holds four fractions between 0 and 1; the last entry is the rectangle being
     * dragged.
     */
    private var blurs = arrayListOf<FloatArray>()

    private var borderRadius = 0f

    /**
     * The touch-down point, as fractions, stays the fixed corner of the rectangle while the finger
     * moves.
     */
    private var startX = 0f

    private var startY = 0f

    /**
     * FILTER_BITMAP_FLAG smooths the stretched small copy, so it looks soft rather than blocky.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val clipPath = Path()

    private val rect = RectF()

    fun setBorderRadius(radius: Float) {
        borderRadius = radius
        invalidate()
    }

    fun getBlurs(): ArrayList<FloatArray> = ArrayList(blurs)

    fun setImage(bitmap: Bitmap?, blurs: ArrayList<*>?) {
        image = bitmap
        blurredImage = bitmap?.let {
            // For example, a 1080x1920 image gives a 67x120 copy. max(1, …) keeps images under 16
            // px from asking for a zero size, which createScaledBitmap rejects.
            Bitmap.createScaledBitmap(it, max(1, it.width / BLUR_SCALE), max(1, it.height / BLUR_SCALE), true)
        }
        // Entries that are not FloatArray are dropped, and null gives an empty list.
        this.blurs = ArrayList(blurs?.filterIsInstance<FloatArray>() ?: emptyList())
        // The measured size depends on the image, so a new image needs a new layout.
        requestLayout()
        invalidate()
    }

    fun clear() {
        blurs.clear()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)
        val image = image
        if (image == null || image.width == 0 || image.height == 0) {
            setMeasuredDimension(maxWidth, maxHeight)
            return
        }
        // For example, 1080x1500 of space and a 1080x1920 image give scales 1.0 and 0.78125; the
        // smaller one yields 843x1500.
        val scale = min(maxWidth.toFloat() / image.width, maxHeight.toFloat() / image.height)
        setMeasuredDimension((image.width * scale).toInt(), (image.height * scale).toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the touch to the views below.
        if (image == null || width == 0 || height == 0) return false

        // Clamping keeps a rectangle dragged past the edge inside the image.
        val x = (event.x / width).coerceIn(0f, 1f)
        val y = (event.y / height).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = x
                startY = y
                // The rectangle starts with zero size and grows on each move.
                blurs.add(floatArrayOf(x, y, x, y))
            }
            MotionEvent.ACTION_MOVE -> {
                // min and max order the corners whichever way the finger drags: a down at (0.6,
                // 0.2) and a move to (0.3, 0.5) give (0.3, 0.2, 0.6, 0.5).
                blurs[blurs.size - 1] = floatArrayOf(min(startX, x), min(startY, y), max(startX, x), max(startY, y))
                invalidate()
            }
        }
        // Claiming the down event is what makes the move events arrive here.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = image ?: return
        val blurredImage = blurredImage ?: return
        val w = width.toFloat()
        val h = height.toFloat()

        canvas.save()
        clipPath.reset()
        clipPath.addRoundRect(0f, 0f, w, h, borderRadius, borderRadius, Path.Direction.CW)
        // The rounded clip stays in force for the image and for every blurred rectangle.
        canvas.clipPath(clipPath)
        rect.set(0f, 0f, w, h)
        canvas.drawBitmap(image, null, rect, paint)
        for (blur in blurs) {
            canvas.save()
            canvas.clipRect(blur[0] * w, blur[1] * h, blur[2] * w, blur[3] * h)
            // The copy is drawn over the whole view, so its pixels line up with the image, and
            // only the clipped part shows.
            canvas.drawBitmap(blurredImage, null, rect, paint)
            canvas.restore()
        }
        canvas.restore()
    }

    private companion object {
        const val BLUR_SCALE = 16
    }
}
