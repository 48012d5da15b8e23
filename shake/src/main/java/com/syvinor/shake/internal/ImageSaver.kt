package com.syvinor.shake.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream

internal object ImageSaver {

    /**
     * Writes the bitmap as a JPEG of the given quality (0..100), replacing the file.
     */
    @JvmStatic
    fun save(bitmap: Bitmap, file: File, quality: Int) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }

    /**
     * A new bitmap of the given size with the drawable stretched over all of it.
     */
    @JvmStatic
    fun createBitmap(context: Context, @DrawableRes drawableRes: Int, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(context, drawableRes)?.let {
            it.setBounds(0, 0, width, height)
            it.draw(Canvas(bitmap))
        }
        return bitmap
    }
}
