package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.Window
import androidx.annotation.RequiresApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Copies pixels with PixelCopy and waits for the result, so the bitmap is filled when copy returns.
 * The result arrives on a thread of its own, because the calling thread is the one waiting.
 */
internal class PixelCopier {

    @RequiresApi(Build.VERSION_CODES.O)
    fun copy(window: Window, bitmap: Bitmap): Boolean =
        request { listener, handler -> PixelCopy.request(window, bitmap, listener, handler) }

    @RequiresApi(Build.VERSION_CODES.N)
    fun copy(view: SurfaceView, bitmap: Bitmap): Boolean =
        request { listener, handler -> PixelCopy.request(view, bitmap, listener, handler) }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun request(copy: (PixelCopy.OnPixelCopyFinishedListener, Handler) -> Unit): Boolean {
        val thread = HandlerThread("shake-pixel-copy").apply { start() }
        val done = CountDownLatch(1)
        var result = PixelCopy.ERROR_UNKNOWN
        try {
            copy({ copyResult ->
                result = copyResult
                done.countDown()
            }, Handler(thread.looper))
            done.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        } finally {
            thread.quitSafely()
        }
        if (result != PixelCopy.SUCCESS) {
            Logger.debug("Pixel copy failed with result $result.")
        }
        return result == PixelCopy.SUCCESS
    }

    companion object {
        private const val TIMEOUT_MILLIS = 1000L
    }
}
