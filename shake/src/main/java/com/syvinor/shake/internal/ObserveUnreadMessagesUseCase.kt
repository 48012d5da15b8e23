package com.syvinor.shake.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Whether the user has unread chat messages, for the badge in the screens' toolbar. Messages of
 * the ticket given in the params are left out, as that ticket's chat is the one on screen.
 */
internal class ObserveUnreadMessagesUseCase(private val database: ShakeDatabase) : SuspendTask<ObserveUnreadMessagesUseCase.Params, Flow<Boolean>>() {

    data class Params(val ticketId: String)

    override suspend fun execute(params: Params?): Flow<Boolean> = observeUnread(params)

    fun observeUnread(params: Params?): Flow<Boolean> =
        database.observeUnreadMessages()
            .map { messages -> messages.any { it.ticketId != params?.ticketId } }
            .distinctUntilChanged()
}
