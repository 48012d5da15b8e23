package com.syvinor.shake.internal

/**
 * Sends a reply of the chat again, after sending it failed.
 */
internal class ResendMessageUseCase(private val ticketRepository: TicketRepository) {

    data class Params(val messageId: String)

    suspend fun sendMessage(params: Params): Boolean = ticketRepository.resendMessage(params.messageId)
}
