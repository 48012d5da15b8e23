package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Fetches the user's tickets and messages into the local store. Returns at once; the fetch runs
 * on the task's scope.
 */
internal class FetchTicketsUseCase(private val ticketRepository: TicketRepository) : CoroutineTask<Unit, Unit>() {

    override fun execute(params: Unit?) {
        scope.launch {
            ticketRepository.fetchTickets()
        }
    }
}
