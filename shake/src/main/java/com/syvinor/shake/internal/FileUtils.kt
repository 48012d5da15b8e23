/*
 * Collects static helpers for files and content URIs: querying size, display name and MIME type,
 * decoding bitmaps, copying streams and deleting trees. Query and copy helpers catch every
 * Exception, log it through Logger and fall back to 0, null or false, so callers see failure only
 * as a return value. Content URIs are read through the ContentResolver, while plain files go
 * through java.io. The copy helpers share one loop that moves data through a 1024-byte buffer
 * until read reports no more bytes.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.InputStream

internal object FileUtils {

    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun getFileSize(context: Context, uri: Uri): Long {
        // Stays 0 for non-content schemes, an empty cursor or a provider without a SIZE column.
        var fileSize: Long = 0

        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                context.contentResolver.query(uri, null, null, null, null)
                    .use { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            // getColumnIndex returns -1 when the column is absent, which the next
                            // check guards.
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

                            if (sizeIndex >= 0) {
                                fileSize = cursor.getLong(sizeIndex)
                            }
                        }
                    }
            } catch (e: Exception) {
                Logger.error("Failed fetching file size", e)
            }
        }

        return fileSize
    }

    @JvmStatic
    fun loadBitmap(path: String?): Bitmap? {
        try {
            // decodeFile returns null when the path cannot be decoded as an image.
            return BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            Logger.error("Failed loading image from storage", e)
        }
        return null
    }

    @JvmStatic
    fun getMimeType(file: File): String? {
        val extension: String = getFileExtension(file)
        // The extension is passed without a dot; an unknown or empty extension yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @JvmStatic
    fun getUriMimeType(application: Application, uri: Uri?): String? {
        // A null uri throws NullPointerException here rather than returning null.
        return application.contentResolver.getType(uri!!)
    }

    @JvmStatic
    fun fileExists(path: String): Boolean {
        try {
            val file = File(path)
            return file.exists()
        } catch (ignored: Exception) {
        }
        return false
    }

    @JvmStatic
    fun getDisplayName(context: Context, uri: Uri): String? {
        var fileName: String? = null

        // Only content URIs are queried; other schemes go straight to the path fallback below.
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                context.contentResolver.query(uri, null, null, null, null)
                    .use { cursor ->
                        if (cursor != null) {
                            val index = if (cursor.moveToFirst()) {
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            } else {
                                -1
                            }
                            fileName = if (index >= 0) {
                                cursor.getString(index)
                            } else {
                                null
                            }
                        }
                    }
            } catch (e: Exception) {
                Logger.error("Failed fetching file name", e)
            }
        }

        // Falls back to the last path segment, e.g. a path of /docs/report.pdf gives report.pdf; a
        // path without a slash is returned whole.
        if (fileName == null) {
            fileName = uri.path
            val cut = fileName!!.lastIndexOf('/')

            if (cut != -1) {
                fileName = fileName!!.substring(cut + 1)
            }
        }

        return fileName
    }

    @JvmStatic
    fun getFileExtension(file: File): String {
        // Kotlin's File.extension is the text after the last dot of the name, or an empty string
        // when the name has no dot.
        return file.extension
    }

    fun copyUriToFile(app: Application, uri: Uri, outputFile: File): Boolean {
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }

            app.contentResolver.openInputStream(uri).use { input ->
                FileOutputStream(outputFile).use { output ->
                    val buffer = ByteArray(1024)
                    var size: Int

                    // Stops when read returns -1 at end of stream; the buffer slice up to size is
                    // written each round.
                    while (input!!.read(buffer).also { size = it } > 0) {
                        output.write(buffer, 0, size)
                    }
                }
            }

            return true
        } catch (e: Exception) {
            Logger.error("Failed to copy uri", e)
        }
        return false
    }

    @JvmStatic
    fun copyFile(src: File, dst: File, deleteSource: Boolean = false): Boolean {
        try {
            // Opening an output stream on dst truncates it, so copying a file onto itself would
            // erase the data being copied.
            if (src == dst) {
                return true
            }

            if (!dst.exists()) {
                dst.createNewFile()
            }

            FileInputStream(src).use { input: InputStream ->
                FileOutputStream(dst).use { output: OutputStream ->
                    val buffer = ByteArray(1024)
                    var size: Int

                    while (input.read(buffer).also { size = it } > 0) {
                        output.write(buffer, 0, size)
                    }
                }
            }

            // The source is deleted only after the copy completed without an exception, and the
            // result of delete is ignored.
            if (deleteSource) src.delete()
            return true
        } catch (e: Exception) {
            Logger.error("Failed copying file", e)
        }
        return false
    }

    /**
     * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
     * remaining entries in place. dontDeleteSelf applies only to the top call, because children
     * are always passed false, so true empties a directory but keeps it.
     */
    @JvmStatic
    fun deleteRecursively(file: File?, dontDeleteSelf: Boolean): Boolean {
        // A null or already missing file counts as successfully deleted.
        if (file == null) return true

        if (!file.exists()) return true

        if (file.isDirectory) {
            // list returns null on an I/O error, in which case no children are visited and only
            // the delete of the directory itself is attempted.
            val children = file.list()

            if (children != null) {
                for (child in children) {
                    val success = deleteRecursively(File(file, child), false)
                    if (!success) return false
                }
            }
        }

        return if (dontDeleteSelf) {
            true
        } else {
            file.delete()
        }
    }

}
