package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.launch

internal class TicketChatViewModel(
    application: Application,
    private val ticketId: String,
    private val chatMessageMapper: ChatMessageMapper?,
    private val historyDataSource: RecipientMessageMapper?,
    private val reportStore: ObserveTicketUseCase?,
    private val screenshotStore: ObserveMessagesUseCase?,
    private val userTicketsFetcher: ChatParticipantsFetcher?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
    private val reportMapper: ReportMapper?,
    private val shakeUploader: ReplyUploader?,
    private val shakeConfig: ResendMessageUseCase?,
    private val ticketService: TicketService?,
    private val userProvider: FetchTicketsUseCase?,
) : AndroidViewModel(application) {

    private var messages: List<ChatMessage> = mutableListOf()
    private var participants: List<ChatParticipant> = mutableListOf()
    private var message: String = ""

    val shakeUi = MutableLiveData<ShakeUi>()
    val ticket = MutableLiveData<Ticket>()
    val sendEnabled = EventLiveData<Boolean>()
    val unreadBadge = EventLiveData<Boolean>()

    init {
        executeUserProvider()
        mapReport()
        collectTicket()
        collectMessages()
        collectTickets()
        collectUnreadBadge()
        // Runs last in init, so shakeUi gets a value even if no flow ever emits.
        updateShakeUi()
    }

    private fun buildChatItems(): List<BaseItem> {
        val items = mutableListOf<BaseItem>()

        messages.forEach { message ->
            val participant = participants.firstOrNull { it.id == message.senderId }
            // A sender missing from participants yields a null role, so its message goes to
            // historyDataSource.
            val isSdkParticipant = participant?.role == "MOBILE_SDK"

            val item = when {
                // SDK messages get syncMessage as their callback, which sends through shakeConfig.
                isSdkParticipant -> chatMessageMapper?.toChatItem(message) { syncMessage(it.messageId) }
                else -> historyDataSource?.toItem(message)
            }
            // Items are dropped when the matching mapper is null or returns null.
            item?.let { items.add(it) }
        }

        // Flag where each run of neighbouring items with the same group key starts and ends
        items.forEachIndexed { index, item ->
            val previous = items.getOrNull(index - 1)
            val next = items.getOrNull(index + 1)
            // At either end the missing neighbour gives a null key, so the item counts as first or
            // last unless its own group key is null. For keys A, A, B: the first A is first, the
            // second A is last, and B is both.
            val firstInGroup = previous?.groupKey != item.groupKey
            val lastInGroup = next?.groupKey != item.groupKey

            // Only these two item types carry the flags. Any other item still counts when its
            // neighbours are compared.
            if (item is ChatMessageItem) {
                item.isFirstInGroup = firstInGroup
                item.isLastInGroup = lastInGroup
            }
            if (item is ChatRecipientComponent) {
                item.isFirstInGroup = firstInGroup
                item.isLastInGroup = lastInGroup
            }
        }

        return items
    }

    private fun updateShakeUi() {
        val ui = ShakeUi()
        ui.items.addAll(buildChatItems())
        shakeUi.value = ui
    }

    private fun executeUserProvider() {
        userProvider?.execute()
    }

    private fun mapReport() {
        viewModelScope.launch {
            reportMapper?.cancelNotification(ReportMapper.Params(ticketId))
        }
    }

    private fun collectTicket() {
        viewModelScope.launch {
            // Without a store the coroutine ends and ticket is never set.
            val flow = reportStore?.observeTicket(ObserveTicketUseCase.Params(ticketId)) ?: return@launch
            flow.collect { newTicket ->
                ticket.value = newTicket
            }
        }
    }

    private fun collectMessages() {
        viewModelScope.launch {
            val flow = screenshotStore?.observeMessages(ObserveMessagesUseCase.Params(ticketId)) ?: return@launch
            flow.collect { newMessages ->
                messages = newMessages
                updateShakeUi()
                // Every messages emission starts a new markRead call, even if nothing changed.
                refreshTicket()
            }
        }
    }

    private fun refreshTicket() {
        viewModelScope.launch {
            ticketService?.markRead(TicketService.Params(ticketId))
        }
    }

    private fun collectTickets() {
        viewModelScope.launch {
            val flow = userTicketsFetcher?.execute() ?: return@launch
            flow.collect { newTickets ->
                participants = newTickets
                updateShakeUi()
            }
        }
    }

    private fun collectUnreadBadge() {
        viewModelScope.launch {
            val flow = draftStore?.observeUnread(ObserveUnreadMessagesUseCase.Params(ticketId)) ?: return@launch
            flow.collect { hasUnread ->
                unreadBadge.value = hasUnread
            }
        }
    }

    fun registerChatListener() {
        ShakeState.setActiveTicket(ticketId)
    }

    fun unregisterChatListener() {
        // Clears the registry's active ticket.
        ShakeState.setActiveTicket(null)
    }

    fun sendMessage() {
        viewModelScope.launch {
            shakeUploader?.upload(ReplyUploader.ChatReply(ticketId, message))
        }
    }

    fun updateMessage(message: String) {
        this.message = message
        // Whitespace-only text disables sending.
        sendEnabled.value = message.isNotBlank()
    }

    private fun syncMessage(message: String) {
        viewModelScope.launch {
            shakeConfig?.sendMessage(ResendMessageUseCase.Params(message))
        }
    }
}
