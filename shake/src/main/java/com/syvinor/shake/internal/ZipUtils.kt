package com.syvinor.shake.internal

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object ZipUtils {

    /**
     * Writes the files into a new zip at zipPath, each entry under the file's own name.
     */
    @JvmStatic
    fun zip(files: Array<String>, zipPath: String) {
        ZipOutputStream(FileOutputStream(zipPath)).use { output ->
            for (path in files) {
                val file = File(path)
                output.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(output) }
                output.closeEntry()
            }
        }
    }
}
