package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.launch

/**
 * A new chat: its first message starts a ticket from the report, and once the ticket exists its
 * chat opens. LiveData values are set directly, so sendMessage must be called on the main thread.
 */
internal class ChatViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val repository: ReportUploader?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
    private val dataSource: ReportDataSource?,
) : AndroidViewModel(application) {

    val uiState = MutableLiveData(ShakeUi())
    val chatScreenEvents = EventLiveData<String>()
    val unreadBadge = MutableLiveData<Boolean>()
    val exitEvents = EventLiveData<Boolean>()

    init {
        viewModelScope.launch {
            // No ticket is open here, so unread messages of every ticket count.
            val flow = draftStore?.observeUnread(null) ?: return@launch
            flow.collect { unreadBadge.value = it }
        }
    }

    /**
     * Shows the message, puts it into the report and sends the report. The id of the ticket it
     * created opens that ticket's chat. If it could not be delivered now, the report stays queued
     * for a retry and the screen closes.
     */
    fun sendMessage(message: String) {
        uiState.value = ShakeUi().apply {
            items.add(ChatMessageItem(text = message, time = DateUtils.currentTimestamp(), isFirstInGroup = true, isLastInGroup = true))
        }
        dataSource?.addMessage(shakeReport, message)
        repository?.sendReport(shakeReport, object : ReportUploadListener {
            override fun onSuccess(reportId: String) {
                if (reportId.isEmpty()) exitEvents.value = true else chatScreenEvents.value = reportId
            }

            override fun onFailure() {
                exitEvents.value = true
            }
        })
    }
}
