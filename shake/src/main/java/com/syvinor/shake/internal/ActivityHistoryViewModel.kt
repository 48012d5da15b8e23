/*
 * Turns the report's activity history events into list rows and keeps those rows in step with one
 * filter per event type. On creation it reads the hidden type names from ListPreferenceStore,
 * builds the filters, publishes the first state and starts collecting the unread flag.
 * visibleEvents drives both the shown list and the shared text file, so a filter switched off also
 * leaves its events out of the file. Each filter change saves the unselected keys again and
 * rebuilds the whole list.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent.EventType
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem
import kotlinx.coroutines.launch
import java.io.File

/**
 * The report's activity history, oldest event first, filtered by event type. The filters switched
 * off are kept in the preferences. Pressing an event opens its details through the detail event of
 * its type (first to seventh, in EventType order).
 */
internal class ActivityHistoryViewModel(
    application: Application,
    private val shakeReport: ShakeReport,
    private val fileWriter: FileTextIO?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : AndroidViewModel(application) {

    /**
     * A fresh ShakeUi is set on every rebuild; the old one is never changed in place.
     */
    val uiState = MutableLiveData<ShakeUi>()
    /**
     * The Int is the title string resource of the event's type, and the list holds the detail rows
     * built when the event is pressed.
     */
    val firstDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val secondDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val thirdDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val fourthDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val fifthDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val sixthDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val seventhDetailEvent = EventLiveData<Pair<Int, ArrayList<*>?>>()
    val shareEvent = EventLiveData<File>()
    /**
     * Stays unset when draftStore is null or gives no flow.
     */
    val unreadBadgeEvent = MutableLiveData<Boolean>()

    /**
     * Looked up by EventType ordinal, like titles, so both lists must hold one entry per EventType
     * constant in the same order, or a lookup past the end throws.
     */
    private val detailEvents = listOf(
        firstDetailEvent, secondDetailEvent, thirdDetailEvent, fourthDetailEvent,
        fifthDetailEvent, sixthDetailEvent, seventhDetailEvent,
    )

    // Titles in EventType order.
    private val titles = listOf(
        R.string.shake_sdk_activity_history_user_actions,
        R.string.shake_sdk_activity_history_custom_logs,
        R.string.shake_sdk_activity_history_notifications,
        R.string.shake_sdk_activity_history_network_requests,
        R.string.shake_sdk_activity_history_system_events,
        R.string.shake_sdk_activity_history_console_logs,
        R.string.shake_sdk_activity_history_screens,
    )

    /**
     * Built from EventType.values() in order, so filters[type.ordinal] is the filter of that type;
     * visibleEvents depends on this.
     */
    val filters: List<FilterItem>

    init {
        // Holds the names of switched-off types, so a type missing from it starts selected.
        val hidden = ListPreferenceStore.loadList(application, FILTERS_KEY, String::class.java)
        filters = EventType.values().map {
            FilterItem(application.getString(titles[it.ordinal]), it.name, it.name !in hidden)
        }
        // Runs only after filters is assigned, because visibleEvents reads it.
        updateUI()
        viewModelScope.launch {
            draftStore?.execute()?.collect { unreadBadgeEvent.value = it }
        }
    }

    private fun visibleEvents(): List<ActivityHistoryEvent> {
        // A report without history gives no rows and an empty share file.
        val history = shakeReport.activityHistory ?: return emptyList()
        val events = history.touchEvents + history.networkRequests + history.systemEvents +
            history.activityEvents + history.logEvents + history.notificationEvents + history.consoleLogEvents
        // Filtering comes before sorting, e.g. with NETWORK_REQUEST off every network request is
        // dropped wherever it would sort.
        return events.filter { filters[it.activityHistoryEventType.ordinal].isSelected }.sorted()
    }

    private fun updateUI() {
        val ui = ShakeUi()
        // The index is the position in the filtered list, so the same event can get another index
        // after a filter change.
        visibleEvents().forEachIndexed { index, event -> ui.items.add(toItem(index, event)) }
        uiState.value = ui
    }

    private fun toItem(index: Int, event: ActivityHistoryEvent): BaseItem {
        val type = event.activityHistoryEventType
        // Details are built only when the row is pressed, not while the list is built.
        val onPressed = { detailEvents[type.ordinal].value = titles[type.ordinal] to toDetails(event) }
        // Log, console log and system events get their own rows; every other event, network
        // requests included, becomes a user action row with an icon chosen by its type.
        return when (event) {
            is LogEvent -> LogItem(event.message ?: "", event.level ?: "", onPressed, index)
            is ConsoleLogEvent -> LogItem(event.message ?: "", "", onPressed, index)
            is SystemEvent -> SystemEventItem(event.format(), onPressed, index)
            else -> UserActionItem(event.format(), iconOf(type), onPressed, index)
        }
    }

    /**
     * Touch events and any type not named here fall back to the touch icon.
     */
    private fun iconOf(type: EventType): Int = when (type) {
        EventType.NETWORK_REQUEST -> R.drawable.shake_sdk_ic_history_network
        EventType.NOTIFICATION -> R.drawable.shake_sdk_ic_history_notification
        EventType.VIEW_CONTROLLER_HISTORY -> R.drawable.shake_sdk_ic_history_screen
        else -> R.drawable.shake_sdk_ic_history_touch
    }

    private fun toDetails(event: ActivityHistoryEvent): ArrayList<DetailListItem> {
        // Every event starts with a timestamp row; null fields show as empty text.
        val details = arrayListOf(DetailListItem("Timestamp", event.timestamp ?: ""))
        if (event is NetworkRequest) {
            details.add(DetailListItem("Method", event.method ?: ""))
            details.add(DetailListItem("URL", event.url ?: ""))
            details.add(DetailListItem("Status code", event.statusCode ?: ""))
            details.add(DetailListItem("Duration", "${event.duration} ms"))
            details.add(DetailListItem("Request headers", event.requestHeaders?.toString() ?: ""))
            details.add(DetailListItem("Request body", event.requestBody ?: ""))
            details.add(DetailListItem("Response headers", event.responseHeaders?.toString() ?: ""))
            details.add(DetailListItem("Response body", event.responseBody ?: ""))
        } else {
            // An event that is not a network request gets one row, labelled with its type's title
            // and holding its formatted text.
            details.add(DetailListItem(getApplication<Application>().getString(titles[event.activityHistoryEventType.ordinal]), event.format()))
        }
        return details
    }

    fun updateFilter(key: String, isSelected: Boolean) {
        // An unknown key changes no filter, but the list is still saved and rebuilt.
        filters.firstOrNull { it.filterKey() == key }?.isSelected = isSelected
        // Saves the keys of the unselected filters under FILTERS_KEY, the list that init reads
        // back as hidden.
        ListPreferenceStore.saveList(getApplication(), filters.filter { !it.isSelected }.map { it.filterKey() }, FILTERS_KEY)
        updateUI()
    }

    /**
     * Writes the shown events, one per line, to a file and hands it to the share event.
     */
    fun share() {
        // The path is fixed in the cache, so each share writes to the same file, and the folder is
        // created even when there is no writer.
        val file = File(File(getApplication<Application>().cacheDir, "shake_share").apply { mkdirs() }, "activity_history.txt")
        // Without a writer nothing is written and no share event fires.
        val writer = fileWriter ?: return
        try {
            writer.writeLines(visibleEvents().map { it.format() }, file)
            // Reached only if writing did not throw; a failure is logged and no event fires.
            shareEvent.value = file
        } catch (e: Exception) {
            Logger.error("Failed writing activity history.", e)
        }
    }

    private companion object {
        const val FILTERS_KEY = "shake_sdk_activity_history_hidden_filters"
    }
}
