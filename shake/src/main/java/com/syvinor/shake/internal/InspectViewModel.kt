/*
 * Builds the inspect screen once, at creation, from the given report: a heading, panels for
 * activity history and metadata, and a crash panel only for crash reports. Each panel tap sends a
 * one-off event, and the metadata and crash rows are built anew on every tap.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem
import kotlinx.coroutines.launch

/**
 * What the report will send, as panels: its activity history, its metadata and, for a crash
 * report, the crash.
 */
internal class InspectViewModel(
    application: Application,
    private val report: ShakeReport,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : AndroidViewModel(application) {

    val uiState = MutableLiveData<ShakeUi>()
    val activityHistoryEvent = EventLiveData<Boolean>()
    val metadataEvent = EventLiveData<ArrayList<Any>>()
    val crashEvent = EventLiveData<ArrayList<Any>>()
    val unreadBadgeEvent = MutableLiveData<Boolean>()

    init {
        val ui = ShakeUi()
        ui.items.add(TextComponent(R.string.shake_sdk_inspect_ticket_title))
        ui.items.add(PanelComponent(R.string.shake_sdk_activity_history_screen_title, { activityHistoryEvent.value = true }))
        ui.items.add(PanelComponent(R.string.shake_sdk_inspect_ticket_metadata_button, { metadataEvent.value = metadataDetails() }))
        if (report.isCrashReport) {
            ui.items.add(PanelComponent(R.string.shake_sdk_activity_history_detail_crash, { crashEvent.value = crashDetails() }))
        }
        uiState.value = ui

        // Keeps the unread badge in step with the draft store for the view model's life; with no
        // store it is never set.
        viewModelScope.launch {
            draftStore?.execute()?.collect { unreadBadgeEvent.value = it }
        }
    }

    /**
     * A null or empty metadata map gives an empty list; otherwise each entry becomes one row, so a
     * map of two entries gives two rows.
     */
    private fun metadataDetails(): ArrayList<Any> =
        ArrayList(report.metadata.orEmpty().map { (key, value) -> DetailListItem(key, value) })

    /**
     * A missing type or stack trace shows as an empty value, so both rows always appear.
     */
    private fun crashDetails(): ArrayList<Any> = arrayListOf(
        DetailListItem("Type", report.reportType?.name ?: ""),
        DetailListItem("Stack trace", report.stackTrace ?: ""),
    )
}
