package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * The home screen: the reports still waiting for upload, then the user's tickets. Opening it
 * retries the pending uploads and fetches the tickets. A new ticket or chat started here begins
 * with a report of the logs so far, without screenshot or video, in the shared ChatArguments.
 */
internal class HomeViewModel(
    application: Application,
    private val reportRepository: ReportUploader?,
    private val inboxRepository: TicketRepository?,
    private val userProvider: FetchTicketsUseCase?,
    private val feedbackRepository: FeedbackRepository?,
    private val pendingReportsUseCase: PendingReportsUseCase?,
    private val settingsRepository: SettingsRepository?,
    private val reportDataCollector: ReportDataCollector?,
) : AndroidViewModel(application) {

    val uiState = MutableLiveData<ShakeUi>()
    val openTicketEvent = EventLiveData<String>()
    val newTicketEvent = EventLiveData<Boolean>()
    val newChatEvent = EventLiveData<Boolean>()

    private var pendingItems: List<BaseItem> = emptyList()
    private var ticketItems: List<BaseItem> = emptyList()

    init {
        updateUI()
        reportRepository?.syncReports()
        userProvider?.execute()
        viewModelScope.launch {
            pendingReportsUseCase?.execute()?.collect { items ->
                pendingItems = items
                updateUI()
            }
        }
        viewModelScope.launch {
            inboxRepository?.observeTickets()?.collect { tickets ->
                ticketItems = tickets.map { ticket ->
                    TicketListItem(ticket.id, ticket.title, "", "", null, !ticket.read, { openTicketEvent.value = it })
                }
                updateUI()
            }
        }
    }

    fun startNewTicket() = startReport(newTicketEvent)

    fun startChat() = startReport(newChatEvent)

    private fun startReport(openEvent: EventLiveData<Boolean>) {
        viewModelScope.launch {
            reportDataCollector?.buildReport(null)
            openEvent.value = true
        }
    }

    private fun updateUI() {
        val ui = ShakeUi()
        ui.items.addAll(pendingItems)
        ui.items.addAll(ticketItems)
        uiState.value = ui
    }
}
