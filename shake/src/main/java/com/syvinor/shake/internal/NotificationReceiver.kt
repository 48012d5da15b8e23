/*
 * Handles an inline reply typed into a chat notification: it reads the ticket id and the reply
 * text, then uploads the reply on an IO coroutine without waiting for it. It then immediately
 * posts a confirmation notification on the chat channel that times out after 3000 ms. The tag is
 * the channel id and the id is the ticket id's hash, so a notification with the same tag and id is
 * replaced.
 */
package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.syvinor.shake.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationReceiver : BroadcastReceiver() {

    private val uploader = ServiceLocator.getReplyUploader()
    private val scope = CoroutineScope(kotlinx.coroutines.Dispatchers.IO)

    override fun onReceive(context: Context?, intent: Intent?) {
        // If either the ticket id or the reply text is missing, handling stops silently, with no
        // upload and no notification.
        val ticketId = intent?.getStringExtra("ticket_id") ?: return
        val reply = RemoteInput.getResultsFromIntent(intent)?.getString("key_text_reply") ?: return

        // The upload is fire-and-forget: onReceive returns before it finishes, and its result is
        // never checked.
        scope.launch {
            val chatReply = ReplyUploader.ChatReply(ticketId, reply)
            uploader?.upload(chatReply)
        }

        val notificationBuilder = context?.let {
            NotificationCompat.Builder(
                it,
                context.getString(R.string.shake_sdk_chat_notifications_channel_id)
            )
                .setSmallIcon(R.drawable.shake_sdk_ic_notification_chat_message)
                .setContentTitle(context.getString(R.string.shake_sdk_notification_reply_title))
                .setTimeoutAfter(3000)
        }
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
            context.getString(R.string.shake_sdk_chat_notifications_channel_id),
            ticketId.hashCode(),
            notificationBuilder?.build()
        )
    }
}
