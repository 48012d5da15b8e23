/*
 * Builds ActivityHistoryViewModel instances for ViewModelProvider, passing each one the same
 * Application, ShakeReport and nullable collaborators that this factory was given.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class ShakeViewModelFactory(private val application: Application, private val shakeReport: ShakeReport, private val fileWriter: FileTextIO?, private val draftStore: ObserveUnreadMessagesUseCase?) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Builds only ActivityHistoryViewModel or a supertype of it. Any other requested class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(ActivityHistoryViewModel::class.java))
            // The unchecked cast holds because the check above ensures T is
            // ActivityHistoryViewModel or a supertype of it, and every call builds a new instance.
            return ActivityHistoryViewModel(application, shakeReport, fileWriter, draftStore) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
