package com.syvinor.shake.internal

/**
 * Sends the user's reply in a ticket's chat, from the chat screen or a notification. The reply is
 * shown at once and marked failed if it could not be sent.
 */
internal class ReplyUploader(private val ticketRepository: TicketRepository) {

    data class ChatReply(val ticketId: String, val message: String)

    suspend fun upload(reply: ChatReply): Boolean = ticketRepository.sendMessage(reply.ticketId, reply.message)
}
