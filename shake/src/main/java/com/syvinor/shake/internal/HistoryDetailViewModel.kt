/*
 * Holds a detail screen's rows and turns them into a shareable text file. The rows arrive as an
 * untyped list: only BaseItem entries are shown, and only DetailListItem entries are written. The
 * file goes out through a one-off event, so a recreated view does not share it again.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem
import kotlinx.coroutines.launch
import java.io.File

/**
 * A detail screen: the given rows under the given title. Share writes them to a text file.
 */
internal class HistoryDetailViewModel(
    application: Application,
    private val titleRes: Int,
    private val data: ArrayList<*>,
    private val fileWriter: FileTextIO?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : AndroidViewModel(application) {

    private val ui = MutableLiveData<ShakeUi>()
    private val shareFile = EventLiveData<File>()
    private val unreadBadge = MutableLiveData<Boolean>()

    init {
        ui.value = ShakeUi().apply { items.addAll(data.filterIsInstance<BaseItem>()) }
        viewModelScope.launch {
            // Collects for the view model's whole life; with no draft store the badge is never
            // set.
            draftStore?.execute()?.collect { unreadBadge.value = it }
        }
    }

    fun uiState(): LiveData<ShakeUi> = ui

    fun shareFileEvent(): LiveData<File> = shareFile

    fun unreadBadgeEvent(): LiveData<Boolean> = unreadBadge

    fun share() {
        val application = getApplication<Application>()
        // Each share overwrites the same cache file; mkdirs creates the folder on first use.
        val file = File(File(application.cacheDir, "shake_share").apply { mkdirs() }, "activity_history_detail.txt")
        val lines = listOf(application.getString(titleRes)) +
            data.filterIsInstance<DetailListItem>().map { "${it.title}: ${it.value}" }
        // With no writer the method returns here, after building the lines, and no event is sent.
        val writer = fileWriter ?: return
        try {
            writer.writeLines(lines, file)
            shareFile.value = file
        } catch (e: Exception) {
            Logger.error("Failed writing details.", e)
        }
    }
}
