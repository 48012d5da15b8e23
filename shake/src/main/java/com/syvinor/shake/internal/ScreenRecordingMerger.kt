package com.syvinor.shake.internal

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/**
 * Joins the video files the recording left in its folder, oldest first, into one video.
 */
internal class ScreenRecordingMerger(private val recordingStorage: VideoFolder) {

    /**
     * A single file is copied. Files that can't be read or have no video track are skipped; with
     * none left no output is left behind.
     */
    fun merge(outputPath: String) {
        val files = recordingStorage.listSortedFiles(compareBy<File> { it.lastModified() })
            ?.filter { it.isFile && it.length() > 0 } ?: return
        if (files.isEmpty()) return
        if (files.size == 1) {
            FileUtils.copyFile(files[0], File(outputPath))
            return
        }

        val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val buffer = ByteBuffer.allocate(4 * 1024 * 1024)
        val info = MediaCodec.BufferInfo()
        var track = -1
        var offsetUs = 0L
        for (file in files) {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(file.absolutePath)
                val index = (0 until extractor.trackCount).firstOrNull {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
                } ?: continue
                extractor.selectTrack(index)
                if (track < 0) {
                    track = muxer.addTrack(extractor.getTrackFormat(index))
                    muxer.start()
                }
                // Each file's times continue from where the previous file ended.
                var endUs = offsetUs
                while (true) {
                    info.size = extractor.readSampleData(buffer, 0)
                    if (info.size < 0) break
                    info.offset = 0
                    info.presentationTimeUs = offsetUs + extractor.sampleTime
                    info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                    muxer.writeSampleData(track, buffer, info)
                    endUs = info.presentationTimeUs
                    extractor.advance()
                }
                offsetUs = endUs + FRAME_US
            } catch (e: Exception) {
                // A recording cut off by the crash was never finished and cannot be read.
                Logger.error("Skipped unreadable recording ${file.name}", e)
            } finally {
                extractor.release()
            }
        }
        if (track >= 0) muxer.stop()
        muxer.release()
        if (track < 0) File(outputPath).delete()
    }

    private companion object {
        const val FRAME_US = 33_333L
    }
}
