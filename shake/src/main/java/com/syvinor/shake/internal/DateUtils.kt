/*
 * Converts between epoch milliseconds and the backend's timestamp text, and formats that text for
 * display; each method builds its own SimpleDateFormat, so no formatter instance is shared between
 * calls or threads.
 */
package com.syvinor.shake.internal

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object DateUtils {

    /**
     * Six S letters pad the milliseconds to six digits, and Z writes an offset such as +0000.
     */
    private const val BACKEND_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ"

    @JvmStatic
    fun currentTimestamp(): String {
        val currentTimestampMillis = Calendar.getInstance().timeInMillis
        return formatTimestamp(currentTimestampMillis)
    }

    @JvmStatic
    fun formatTimestamp(
        timestampMillis: Long,
        timeZone: TimeZone = TimeZone.getTimeZone("UTC"),
    ): String {
        val formatter = SimpleDateFormat(BACKEND_TIME_FORMAT, Locale.US)
        formatter.timeZone = timeZone
        return formatter.format(Calendar.getInstance().also { it.timeInMillis = timestampMillis }.time)
    }

    /**
     * Removes indices 22 to 24, the third to fifth of the six fraction digits, so .000123 becomes
     * .003; null or a string shorter than 25 characters gives an empty string.
     */
    fun extractTimePart(timestamp: String?): String {
        return try {
            timestamp?.removeRange(22, 25).orEmpty()
        } catch (exception: Exception) {
            ""
        }
    }

    @JvmStatic
    fun formatDisplayDate(dateString: String): String {
        try {
            val formatter = SimpleDateFormat(BACKEND_TIME_FORMAT, Locale.US)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val parsedDate = formatter.parse(dateString)
            if (parsedDate != null) {
                // Parsed as UTC above but shown in the device's default time zone and locale; any
                // failure returns an empty string.
                val desiredFormat = SimpleDateFormat("d EEE, HH:mm", Locale.getDefault())
                return desiredFormat.format(parsedDate)
            }
        } catch (e: Exception) {
        }
        return ""
    }

    @JvmStatic
    fun parseTimestampMillis(dateString: String): Long {
        return try {
            val formatter = SimpleDateFormat(BACKEND_TIME_FORMAT, Locale.US)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            (formatter.parse(dateString) ?: Date()).time
        } catch (e: ParseException) {
            0L
        }
    }
}
