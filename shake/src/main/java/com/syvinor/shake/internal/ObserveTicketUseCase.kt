package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow

/**
 * The ticket of a chat, as stored; emits again whenever it changes.
 */
internal class ObserveTicketUseCase(private val ticketRepository: TicketRepository) {

    data class Params(val ticketId: String)

    fun observeTicket(params: Params): Flow<Ticket> = ticketRepository.observeTicket(params.ticketId)
}
