/*
 * Builds a HistoryDetailViewModel for a ViewModelProvider and passes it the constructor arguments
 * held here unchanged; a request for any other class throws IllegalArgumentException.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
internal class ChatViewModelFactory(
    private val application: Application,
    private val position: Int,
    private val data: ArrayList<*>,
    private val fileWriter: FileTextIO?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of HistoryDetailViewModel, and
        // the unchecked cast to T holds for those requests too.
        if (modelClass.isAssignableFrom(HistoryDetailViewModel::class.java)) {
            return HistoryDetailViewModel(
                application,
                position,
                data,
                fileWriter,
                draftStore,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
