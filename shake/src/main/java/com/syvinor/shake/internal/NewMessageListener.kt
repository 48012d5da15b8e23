package com.syvinor.shake.internal

import com.google.gson.Gson
import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import io.socket.emitter.Emitter

/**
 * Stores each message the chat socket announces, so an open chat shows it at once. The event's
 * first argument is the message as JSON.
 */
internal class NewMessageListener(private val ticketRepository: TicketRepository) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        try {
            val message = Gson().fromJson(args.firstOrNull()?.toString(), ApiChatMessage::class.java) ?: return
            ticketRepository.saveMessage(message)
        } catch (exception: Exception) {
            Logger.error("Failed reading chat message.", exception)
        }
    }
}
