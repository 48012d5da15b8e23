package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Writes and reads a report as "report.object" (Java serialization) in a given directory. It also
 * keeps the one report saved on a fatal crash, and whether a recording was running then, in the
 * app's "crash" directory until the next start picks it up.
 */
internal class ReportStorage {

    private fun crashDir(): File = ShakeCore.getApplication().getDir("crash", Context.MODE_PRIVATE)

    private fun recordingFlag(): File = File(crashDir(), "recording")

    /**
     * A report that can't be written is logged; the returned file is then missing.
     */
    fun write(report: ShakeReport, reportDir: File): File {
        val reportFile = File(reportDir, "report.object")
        try {
            ObjectOutputStream(FileOutputStream(reportFile)).use { it.writeObject(report) }
        } catch (e: Exception) {
            Logger.error("Failed writing report", e)
        }
        return reportFile
    }

    /**
     * Null for a missing or unreadable file.
     */
    fun read(reportFile: File): ShakeReport? {
        return try {
            ObjectInputStream(FileInputStream(reportFile)).use { it.readObject() as ShakeReport }
        } catch (e: Exception) {
            null
        }
    }

    fun save(report: ShakeReport) {
        write(report, crashDir())
    }

    /**
     * Kept as a file rather than a preference, so it is on disk before the crashing process ends.
     */
    fun saveRecordingState(recording: Boolean) {
        if (recording) recordingFlag().createNewFile() else recordingFlag().delete()
    }

    fun hasCrashReport(): Boolean = File(crashDir(), "report.object").exists()

    fun wasRecording(): Boolean = recordingFlag().exists()

    /**
     * Where the recording of the crash is put together.
     */
    fun crashFile(): File = File(crashDir(), "crash_recording.mp4")

    /**
     * Hands out the crash report once: the report and the recording flag are removed, the crash
     * recording stays for the upload.
     */
    fun loadReport(): ShakeReport? {
        val reportFile = File(crashDir(), "report.object")
        val report = read(reportFile)
        reportFile.delete()
        recordingFlag().delete()
        return report
    }
}
