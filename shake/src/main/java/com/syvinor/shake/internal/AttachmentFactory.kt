package com.syvinor.shake.internal

import android.app.Application
import android.net.Uri
import com.syvinor.shake.internal.domain.models.Attachment
import java.io.File
import java.util.UUID

/**
 * Copies what the user attaches into the app's files, so the attachment outlives the picked or
 * captured file. An image gets a second copy for the editor to draw on. Returns null when the copy
 * fails.
 */
internal class AttachmentFactory(private val application: Application) {

    fun createScreenshot(path: String): Attachment? = createFromFile(path, isImage = true, isVideo = false)

    fun createVideo(path: String): Attachment? = createFromFile(path, isImage = false, isVideo = true)

    /**
     * A picked file counts as an image or a video by its mime type, else as another file.
     */
    fun createOther(uri: Uri): Attachment? {
        val id = UUID.randomUUID().toString()
        val name = FileUtils.getDisplayName(application, uri) ?: return null
        val file = File(attachmentsDir(), "${id}_$name")
        if (!FileUtils.copyUriToFile(application, uri, file)) return null
        val mimeType = FileUtils.getUriMimeType(application, uri) ?: FileUtils.getMimeType(file) ?: ""
        return create(id, file, name, mimeType.startsWith("image/"), mimeType.startsWith("video/"))
    }

    private fun createFromFile(path: String, isImage: Boolean, isVideo: Boolean): Attachment? {
        val source = File(path)
        if (!source.exists()) return null
        val id = UUID.randomUUID().toString()
        val file = File(attachmentsDir(), "${id}_${source.name}")
        if (!FileUtils.copyFile(source, file)) return null
        return create(id, file, source.name, isImage, isVideo)
    }

    private fun create(id: String, file: File, name: String, isImage: Boolean, isVideo: Boolean): Attachment? {
        var editingFile = file
        if (isImage) {
            editingFile = File(file.parentFile, "edited_${file.name}")
            if (!FileUtils.copyFile(file, editingFile)) return null
        }
        return Attachment(
            id = id,
            originalFile = file.absolutePath,
            editingFile = editingFile.absolutePath,
            fileName = name,
            fileExt = file.extension,
            isImage = isImage,
            isVideo = isVideo,
            isOther = !isImage && !isVideo,
        )
    }

    private fun attachmentsDir(): File = File(application.filesDir, "shake_attachments").apply { mkdirs() }
}
