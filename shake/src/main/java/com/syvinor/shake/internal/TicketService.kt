package com.syvinor.shake.internal

/**
 * Marks the ticket whose chat is on screen as read, here and on the server.
 */
internal class TicketService(private val ticketRepository: TicketRepository) {

    data class Params(val ticketId: String)

    suspend fun markRead(params: Params) {
        ticketRepository.readTicket(params.ticketId)
    }
}
