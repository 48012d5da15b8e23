package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage
import kotlinx.coroutines.flow.Flow

/**
 * The messages of a ticket's chat, as stored; emits the whole list again whenever it changes.
 */
internal class ObserveMessagesUseCase(private val ticketRepository: TicketRepository) {

    data class Params(val ticketId: String)

    fun observeMessages(params: Params): Flow<List<ChatMessage>> = ticketRepository.observeMessages(params.ticketId)
}
