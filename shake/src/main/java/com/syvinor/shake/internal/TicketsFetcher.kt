package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Runs the tickets fetch again when the ticket repository reports pending tickets.
 */
internal class TicketsFetcher(
    private val fetchTicketsUseCase: FetchTicketsUseCase,
    private val ticketRepository: TicketRepository
) : CoroutineTask<Unit, Unit>() {

    /**
     * params is ignored. The check runs on scope, so execute returns before the fetch completes.
     */
    override fun execute(params: Unit?) {
        scope.launch {
            val hasPendingTickets = ticketRepository.hasPendingTickets()

            if (hasPendingTickets) {
                fetchTicketsUseCase.execute()
            }
        }
    }
}
