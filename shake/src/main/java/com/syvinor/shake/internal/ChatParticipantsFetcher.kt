/*
 * Returns null when there is no stored user or its userId is null or empty, and otherwise returns
 * the repository's tickets flow unchanged.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatParticipant
import kotlinx.coroutines.flow.Flow

internal class ChatParticipantsFetcher(
    private val ticketRepository: TicketRepository,
    private val userStorage: UserRepository,
) : SuspendTask<Unit, Flow<List<ChatParticipant>>?>() {

    override suspend fun execute(input: Unit?): Flow<List<ChatParticipant>>? {
        val user = userStorage.getUser()
        if (user?.userId.isNullOrEmpty()) {
            return null
        }
        return ticketRepository.getTickets()
    }
}
