/*
 * Creates a HomeViewModel for a ViewModelProvider from the application and seven nullable
 * dependencies, passed in constructor order. A request for any other class throws
 * IllegalArgumentException.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
internal class HomeViewModelFactory(
    private val application: Application,
    private val reportRepository: ReportUploader?,
    private val inboxRepository: TicketRepository?,
    private val userProvider: FetchTicketsUseCase?,
    private val feedbackRepository: FeedbackRepository?,
    private val pendingReportsUseCase: PendingReportsUseCase?,
    private val settingsRepository: SettingsRepository?,
    private val reportDataCollector: ReportDataCollector?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom lets through a request for HomeViewModel or for any of its supertypes,
        // and the unchecked cast to T holds in both cases.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(
                application,
                reportRepository,
                inboxRepository,
                userProvider,
                feedbackRepository,
                pendingReportsUseCase,
                settingsRepository,
                reportDataCollector,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
