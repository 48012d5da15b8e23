/*
 * Supplies a ViewModelProvider.Factory that builds NewTicketViewModel from the application,
 * report, form and collaborators held by the factory. A nullable collaborator is forwarded
 * unchanged, so a null one reaches the view model as null.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Only NewTicketViewModel is built. Every instance gets the same report and form given here.
 */
@Suppress("UNCHECKED_CAST")
internal class ReportViewModelFactory(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val shakeForm: ShakeForm,
    private val submitter: ReportSubmitter?,
    private val attachmentFactory: AttachmentFactory?,
    private val draftStore: ObserveUnreadMessagesUseCase?,
) : ViewModelProvider.Factory {

    /**
     * The unchecked cast to T holds only because the check below admits just classes that a
     * NewTicketViewModel can be assigned to.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested supertype also passes, so asking for ViewModel::class returns a
        // NewTicketViewModel.
        if (modelClass.isAssignableFrom(NewTicketViewModel::class.java)) {
            return NewTicketViewModel(
                application,
                shakeReport,
                shakeForm,
                submitter,
                attachmentFactory,
                draftStore,
            ) as T
        }
        // Any class not assignable from NewTicketViewModel throws.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
