/*
 * A ViewModelProvider.Factory that passes the application, the report and the unread-messages use
 * case to a new InspectViewModel.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Builds the InspectViewModel of the given report.
 */
@Suppress("UNCHECKED_CAST")
internal class ReportFactory(
    private val application: Application,
    private val report: ShakeReport,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of InspectViewModel; any other
        // requested class throws.
        if (modelClass.isAssignableFrom(InspectViewModel::class.java)) {
            return InspectViewModel(application, report, draftStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
