/*
 * Each method pairs the caller's screen arguments, such as a report, a ticket id or a list, with
 * the application from ShakeCore and services looked up in ServiceLocator, and hands them to one
 * constructor. Nothing is cached, so every result holds whatever those lookups return at call
 * time. The draft store goes into every factory except HomeViewModelFactory, and AppLogger gets
 * only the application.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import java.util.ArrayList

/**
 * Builds view-model factories from ShakeCore's application and ServiceLocator dependencies. Each
 * call reads them at that moment and returns a new factory.
 */
internal object ComponentFactory {

    /**
     * The report is passed through as given. NewChatFragment uses this factory to obtain its
     * ChatViewModel.
     */
    fun createScreenshotEditor(shakeReport: ShakeReport): ShakeReportViewModelFactory {
        // The same ServiceLocator.getReportUploader() lookup also fills reportRepository in
        // createSender, so both factories receive whatever that call returns.
        return ShakeReportViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            repository = ServiceLocator.getReportUploader(),
            draftStore = ServiceLocator.getDraftStore(),
            dataSource = ServiceLocator.getReportDataSource()
        )
    }

    /**
     * userId goes into the factory's position parameter, and items, an ArrayList of any element
     * type, is passed on with no copy made here.
     */
    fun createItemPicker(userId: Int, items: ArrayList<*>): ChatViewModelFactory {
        return ChatViewModelFactory(
            application = ShakeCore.getApplication(),
            position = userId,
            data = items,
            fileWriter = ServiceLocator.getDetailFileWriter(),
            draftStore = ServiceLocator.getDraftStore()
        )
    }

    /**
     * Unlike the other methods, this builds an AppLogger rather than a view-model factory, and it
     * does no ServiceLocator lookup.
     */
    fun createAppLogger(): AppLogger {
        return AppLogger(ShakeCore.getApplication())
    }

    /**
     * ReportFactory takes only three things: the application, the report and the draft store.
     */
    fun createReportViewModel(shakeReport: ShakeReport): ReportFactory {
        return ReportFactory(
            application = ShakeCore.getApplication(),
            report = shakeReport,
            draftStore = ServiceLocator.getDraftStore()
        )
    }

    /**
     * The fileWriter here comes from getHistoryFileWriter, while createItemPicker fills its
     * fileWriter from getDetailFileWriter.
     */
    fun createReportSubmitter(shakeReport: ShakeReport): ShakeViewModelFactory {
        return ShakeViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            fileWriter = ServiceLocator.getHistoryFileWriter(),
            draftStore = ServiceLocator.getDraftStore()
        )
    }

    /**
     * Takes no arguments, so every dependency comes from ShakeCore or ServiceLocator; userProvider
     * is filled from getLogBuffer, as in createTicketViewModel.
     */
    fun createSender(): HomeViewModelFactory {
        return HomeViewModelFactory(
            application = ShakeCore.getApplication(),
            reportRepository = ServiceLocator.getReportUploader(),
            inboxRepository = ServiceLocator.getTicketRepository(),
            userProvider = ServiceLocator.getLogBuffer(),
            feedbackRepository = ServiceLocator.getFeedbackRepository(),
            pendingReportsUseCase = ServiceLocator.getPendingReportsUseCase(),
            settingsRepository = ServiceLocator.getSettingsStore(),
            reportDataCollector = ServiceLocator.getReportDataCollector()
        )
    }

    /**
     * shakeForm is read from the report configuration at call time. A later configuration change
     * reaches only factories created after it.
     */
    fun createFormViewModel(shakeReport: ShakeReport): ReportViewModelFactory {
        // The submitter and attachment factory are looked up only here; no other factory in this
        // object receives them.
        return ReportViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            shakeForm = ShakeCore.getReportConfiguration().shakeForm,
            submitter = ServiceLocator.getReportSubmitter(),
            attachmentFactory = ServiceLocator.getAttachmentFactory(),
            draftStore = ServiceLocator.getDraftStore()
        )
    }

    /**
     * ticketId is passed through unchanged. Every other argument is resolved from ServiceLocator
     * when this is called.
     */
    fun createTicketViewModel(ticketId: String): ActivityHistoryViewModelFactory {
        // At thirteen arguments this is the largest constructor call here, and some names differ
        // from their lookups: logStore comes from getAttachmentQueue, historyDataSource from
        // getConversationStore and shakeConfig from getConfigStore.
        return ActivityHistoryViewModelFactory(
            application = ShakeCore.getApplication(),
            ticketId = ticketId,
            chatMessageMapper = ServiceLocator.getChatMessageMapper(),
            historyDataSource = ServiceLocator.getConversationStore(),
            reportStore = ServiceLocator.getReportStore(),
            screenshotStore = ServiceLocator.getScreenshotStore(),
            logStore = ServiceLocator.getAttachmentQueue(),
            draftStore = ServiceLocator.getDraftStore(),
            reportMapper = ServiceLocator.getReportMapper(),
            replyUploader = ServiceLocator.getReplyUploader(),
            shakeConfig = ServiceLocator.getConfigStore(),
            ticketService = ServiceLocator.getTicketService(),
            userProvider = ServiceLocator.getLogBuffer()
        )
    }
}
