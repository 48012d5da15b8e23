/*
 * Builds the silent notification shown while the screen is recorded, creating its channel first on
 * Android 8 and later. It only builds the notification and does not post it.
 */
package com.syvinor.shake.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

internal class ScreenRecordingNotifier(private val context: Context) {

    companion object {
        /**
         * The same id names the channel and is passed to the builder, so both must match for the
         * notification to appear on that channel.
         */
        const val CHANNEL_ID = "screen_recording"
    }

    private fun createChannel() {
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "Screen recording",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        // Clearing the channel sound keeps the recording notification silent despite default
        // importance.
        channel.setSound(null, null)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel with an id that already exists does not duplicate it, so calling this
        // on every build is harmless.
        notificationManager.createNotificationChannel(channel)
    }

    fun buildNotification(): Notification {

        // Create channel for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel()

        val bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText(context.getString(R.string.shake_sdk_notification_screen_recording_message))

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.shake_sdk_ic_notification_screen_recording)
            .setContentTitle(context.getString(R.string.shake_sdk_notification_screen_recording_title))
            .setColor(ContextCompat.getColor(context, R.color.shake_sdk_error_color))
            .setStyle(bigTextStyle)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(longArrayOf(0L))
            .build()
    }

}
