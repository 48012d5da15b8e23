/*
 * Holds the attachment being edited and the pen color, persisting the color through BubblePrefs
 * and writing edited bitmaps to the attachment's editingFile.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvinor.shake.internal.domain.models.Attachment
import java.io.File

internal class ImageEditorViewModel(application: Application) : AndroidViewModel(application) {

    val attachmentLiveData = MutableLiveData<Attachment>()
    val colorLiveData = MutableLiveData<Int>()

    init {
        loadSelectedColor()
    }

    fun updateDrawingsAndBlurs(drawings: ArrayList<*>, blurs: ArrayList<*>) {
        // Changes the current attachment in place without setting attachmentLiveData again, so
        // observers are not notified; does nothing when no attachment is set.
        val attachment = attachmentLiveData.value
        attachment?.drawings = drawings
        attachment?.blurs = blurs
    }

    private fun loadSelectedColor() {
        val color = BubblePrefs.getInt(getApplication(), "selected_color", -1)
        // A missing preference reads as -1 and becomes 0; a saved -1 also reads back as 0.
        colorLiveData.value = if (color == -1) 0 else color
    }

    fun saveSelectedColor(color: Int) {
        // Only stores the value; colorLiveData keeps its old value.
        BubblePrefs.putInt(getApplication(), "selected_color", color)
    }

    fun saveEditedImage(bitmap: Bitmap?) {
        val imagePath = attachmentLiveData.value?.editingFile
        if (imagePath != null && bitmap != null) {
            val imageFile = File(imagePath)
            ImageSaver.save(bitmap, imageFile, 100)
        }
    }

    fun setAttachment(attachment: Attachment?) {
        attachmentLiveData.value = attachment
    }
}
