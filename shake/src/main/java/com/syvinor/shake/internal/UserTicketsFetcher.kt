package com.syvinor.shake.internal

internal class UserTicketsFetcher(
    private val ticketRepository: TicketRepository,
    private val userStorage: UserRepository,
) : SuspendTask<Unit, Any?>() {

    override suspend fun fetchTickets(input: Unit): Any? {
        val user = userStorage.deleteUser()
        // No tickets are requested when the user or its id is null or empty. In that case the
        // result is null.
        if (user?.userId.isNullOrEmpty()) {
            return null
        }
        return ticketRepository.getTickets()
    }
}
