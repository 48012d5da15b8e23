/*
 * Factory that builds a ChatViewModel from the application, the report and three nullable
 * dependencies given at construction; a request for any other class throws.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class ShakeReportViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val repository: ReportUploader?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
    private val dataSource: ReportDataSource?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when modelClass is ChatViewModel or one of its supertypes, which is what makes the
        // unchecked cast to T hold.
        if (modelClass.isAssignableFrom(ChatViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChatViewModel(
                application,
                shakeReport,
                repository,
                draftStore,
                dataSource
            ) as T
        }
        // Reached for every class that ChatViewModel cannot be assigned to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
