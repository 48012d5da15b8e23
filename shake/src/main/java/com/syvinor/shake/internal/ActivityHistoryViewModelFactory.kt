/*
 * Builds a TicketChatViewModel for a ViewModelProvider from one ticket id and a fixed set of
 * collaborators. Every collaborator except the application and the ticket id may be null and is
 * passed through unchanged.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The values held here go, in this same order, to the constructor of every TicketChatViewModel
 * this factory creates. A ViewModelProvider calls create only when its store has no instance for
 * the key yet.
 */
internal class ActivityHistoryViewModelFactory(
    private val application: Application,
    private val ticketId: String,
    private val chatMessageMapper: ChatMessageMapper?,
    private val historyDataSource: RecipientMessageMapper?,
    private val reportStore: ObserveTicketUseCase?,
    private val screenshotStore: ObserveMessagesUseCase?,
    private val logStore: ChatParticipantsFetcher?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
    private val reportMapper: ReportMapper?,
    private val replyUploader: ReplyUploader?,
    private val shakeConfig: ResendMessageUseCase?,
    private val ticketService: TicketService?,
    private val userProvider: FetchTicketsUseCase?
) : ViewModelProvider.Factory {
    /**
     * isAssignableFrom accepts a request for TicketChatViewModel or any of its
     * supertypes, which makes the unchecked cast below hold.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TicketChatViewModel::class.java)) {
            // The cast cannot be checked at runtime because T is erased, so the compiler warning
            // is silenced here.
            @Suppress("UNCHECKED_CAST")
            return TicketChatViewModel(
                application,
                ticketId,
                chatMessageMapper,
                historyDataSource,
                reportStore,
                screenshotStore,
                logStore,
                draftStore,
                reportMapper,
                replyUploader,
                shakeConfig,
                ticketService,
                userProvider
            ) as T
        }
        // Any other class requested from this factory fails here rather than being created.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
