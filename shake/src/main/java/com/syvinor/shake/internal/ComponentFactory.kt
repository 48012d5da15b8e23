package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import java.util.ArrayList

/**
 * Builds view-model factories from ShakeCore's application and ServiceLocator dependencies. Each
 * call reads them at that moment and returns a new factory.
 */
internal object ComponentFactory {

    /**
     * The report is passed through as given. ChatFragment2 uses this factory to obtain its
     * ChatViewModel.
     */
    fun createScreenshotEditor(shakeReport: ShakeReport): ShakeReportViewModelFactory {
        return ShakeReportViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            attachmentStore = ServiceLocator.attachmentStore,
            draftStore = ServiceLocator.draftStore,
            captureHelper = ServiceLocator.captureHelper
        )
    }

    fun createItemPicker(userId: Int, items: ArrayList<Any>): ChatViewModelFactory {
        return ChatViewModelFactory(
            application = ShakeCore.getApplication(),
            userId = userId,
            items = items,
            appLinkHandler = ServiceLocator.appLinkHandler,
            draftStore = ServiceLocator.draftStore
        )
    }

    fun createAppLogger(): AppLogger {
        return AppLogger(ShakeCore.getApplication())
    }

    fun createReportViewModel(shakeReport: ShakeReport): ReportFactory {
        return ReportFactory(
            application = ShakeCore.getApplication(),
            report = shakeReport,
            cryptoHelper = ServiceLocator.cryptoHelper,
            sessionStore = ServiceLocator.sessionStore,
            draftStore = ServiceLocator.draftStore
        )
    }

    fun createReportSubmitter(shakeReport: ShakeReport): ShakeViewModelFactory {
        return ShakeViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            chatRepository = ServiceLocator.cacheManager,
            draftStore = ServiceLocator.draftStore
        )
    }

    fun createSender(): ViewModelFactoryA {
        return ViewModelFactoryA(
            application = ShakeCore.getApplication(),
            imageCompressor = ServiceLocator.imageCompressor,
            apiService = ServiceLocator.apiService,
            logBuffer = ServiceLocator.logBuffer,
            shakeFeedback = ServiceLocator.shakeFeedback,
            reportStore = ServiceLocator.reportStore,
            captureHelper = ServiceLocator.captureHelper,
            wsClient = ServiceLocator.wsClient
        )
    }

    /**
     * shakeForm is read from the report configuration at call time. A later configuration change
     * reaches only factories created after it.
     */
    fun createFormViewModel(shakeReport: ShakeReport): ReportViewModelFactory {
        return ReportViewModelFactory(
            application = ShakeCore.getApplication(),
            shakeReport = shakeReport,
            shakeForm = ShakeCore.getReportConfiguration().shakeForm,
            reportSubmitter = ServiceLocator.overlayView,
            attachmentFactory = ServiceLocator.analyticsTracker,
            draftStore = ServiceLocator.draftStore
        )
    }

    /**
     * ticketId is passed through unchanged. Every other argument is resolved from ServiceLocator
     * when this is called.
     */
    fun createTicketViewModel(ticketId: String): ActivityHistoryViewModelFactory {
        return ActivityHistoryViewModelFactory(
            application = ShakeCore.getApplication(),
            ticketId = ticketId,
            sessionTracker = ServiceLocator.sessionTracker,
            audioPlayer = ServiceLocator.audioPlayer,
            sensorManager = ServiceLocator.sensorManager,
            exceptionHandler = ServiceLocator.exceptionHandler,
            attachmentQueue = ServiceLocator.attachmentQueue,
            draftStore = ServiceLocator.draftStore,
            featureFlags = ServiceLocator.featureFlags,
            activityTracker = ServiceLocator.activityTracker,
            themeStore = ServiceLocator.themeStore,
            inboxStore = ServiceLocator.inboxStore,
            logBuffer = ServiceLocator.logBuffer
        )
    }
}
