package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.SurfaceView
import android.view.TextureView
import android.view.View

/**
 * Draws what SurfaceViews, GLSurfaceViews and TextureViews show onto a screenshot canvas, each at
 * its place in the window. A plain draw of the view hierarchy leaves them empty.
 */
internal object SurfaceRenderer {

    @JvmStatic
    fun drawGLSurfaceViews(views: List<GLSurfaceView>, canvas: Canvas) {
        drawSurfaceViews(views, canvas)
    }

    /**
     * A surface's pixels are read with PixelCopy, which exists from API 24; below it they are left
     * out.
     */
    @JvmStatic
    fun drawSurfaceViews(views: List<SurfaceView>, canvas: Canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        for (view in views) {
            if (view.width == 0 || view.height == 0) continue
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            if (PixelCopier().copy(view, bitmap)) {
                draw(view, bitmap, canvas)
            }
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun drawTextureViews(views: List<TextureView>, canvas: Canvas) {
        for (view in views) {
            val bitmap = view.bitmap ?: continue
            draw(view, bitmap, canvas)
            bitmap.recycle()
        }
    }

    private fun draw(view: View, bitmap: Bitmap, canvas: Canvas) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        canvas.drawBitmap(bitmap, location[0].toFloat(), location[1].toFloat(), null)
    }
}
