/*
 * Writes and reads small text files line by line with java.io, replacing file content on each
 * write and treating a missing file as empty when read.
 */
package com.syvinor.shake.internal

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter
import java.util.ArrayList

internal class FileTextIO {

    fun deleteFile(file: File) {
        if (file.exists()) {
            file.delete()
        }
    }

    @Throws(IOException::class)
    fun writeText(data: String, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }

        // FileOutputStream opens without append mode, so any existing content is truncated and the
        // file holds only this call's data.
        val stream = FileOutputStream(file)
        val writer = PrintWriter(stream)

        // println adds the platform line separator, so the written file always ends with a
        // newline.
        writer.println(data)

        writer.close()

        stream.flush()
        stream.close()
    }

    @Throws(IOException::class)
    fun writeLines(data: List<String>, file: File) {
        if (!file.exists()) {
            file.createNewFile()
        }

        val stream = FileOutputStream(file)
        val writer = PrintWriter(stream)

        for (line in data) {
            writer.println(line)
        }

        writer.close()

        stream.flush()
        stream.close()
    }

    @Throws(IOException::class)
    fun readLines(file: File): List<String> {
        // A missing file gives an empty list instead of a FileNotFoundException from FileReader.
        if (!file.exists()) {
            return ArrayList()
        }


        val lines: MutableList<String> = ArrayList()

        val fileReader = FileReader(file)
        // use closes the BufferedReader, and with it the FileReader, even if readLine throws.
        BufferedReader(fileReader).use { bufferedReader ->
            var line: String?

            while (bufferedReader.readLine().also { line = it } != null) {
                // line is non-null inside the loop, so the empty-string fallback only satisfies
                // the nullable type.
                lines.add(line ?: "")
            }
        }

        return lines
    }

}
