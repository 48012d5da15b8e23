/*
 * Serves as the host's entry point. start builds every part of the library once, shares single
 * instances of settings, database, activity holder and recording objects between them, registers
 * them in ServiceLocator, then installs crash handling, lifecycle and screenshot callbacks, and
 * starts delivery and chat. The other static methods forward to what start built, either through
 * private lateinit fields or through ServiceLocator. User-related calls are queued on a
 * one-at-a-time IO scope, so they run in call order off the caller's thread.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.view.View
import androidx.lifecycle.ViewModelStore
import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakeTextInput
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader
import com.syvinor.shake.privacy.NetworkRequestsFilter
import com.syvinor.shake.privacy.NotificationEventsFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import java.io.File

/**
 * The running library: the host's application and report configuration. The host calls [start]
 * once from its Application; it builds the library's parts, registers them and sets them going.
 */
object ShakeCore {

    /**
     * Set only by start. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application
    private lateinit var reportConfiguration: ShakeReportConfiguration

    /**
     * Throws if start has not run.
     */
    @JvmStatic
    fun getApplication(): Application = application

    @JvmStatic
    fun getReportConfiguration(): ShakeReportConfiguration = reportConfiguration

    /**
     * Reports [throwable], caught by the host's code, as a non-fatal crash with [message] in its
     * metadata (besides ReportDataHolder's).
     */
    @JvmStatic
    fun reportNonFatal(throwable: Throwable?, message: String?) =
        (ServiceLocator.getCrashHandler() as CrashReporter).reportNonFatal(throwable, message)

    /**
     * Built in start, so setPushToken throws when called before it.
     */
    private lateinit var tokenUpdater: FirebaseTokenUpdater

    /** The host's push token for this device: saved, and the user synced with it when it changed. */
    @JvmStatic
    fun setPushToken(token: String?) = tokenUpdater.execute(FirebaseTokenUpdater.Params(token))

    /** The settings that the start registered: the host changes them here. */
    @JvmStatic
    fun getSettings(): AppSettings = ServiceLocator.getFeatureFlags()

    /**
     * Assigned in start. The user methods below read it only when their coroutine runs, so a call
     * made before start fails on the IO thread, not in the caller.
     */
    private lateinit var userRepository: UserRepository
    /** One call at a time, so these user calls reach the repository in the order the host made them. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /** The host's own id for its user, sent with the app user. */
    @JvmStatic
    fun updateEndUserId(endUserId: String) { scope.launch { userRepository.updateEndUserId(endUserId) } }

    /**
     * Because it runs on the same single-slot scope, a metadata update made right after
     * updateEndUserId reaches the repository after it.
     */
    @JvmStatic
    fun updateMetadata(metadata: Map<String, String>) { scope.launch { userRepository.updateMetadata(metadata) } }

    /** Deletes the app user on the server and forgets it here. */
    @JvmStatic
    fun logout() { scope.launch { userRepository.logout() } }

    /** Private views are masked on screenshots and their touches are not recorded. */
    @JvmStatic
    fun addPrivateView(view: View) = ServiceLocator.getPrivacyFilter().excludedViews.addViews(view)

    /**
     * These four route views to the privacy filter that start registered. Excluded and sensitive
     * views are kept in separate sets.
     */
    @JvmStatic
    fun removePrivateView(view: View) = ServiceLocator.getPrivacyFilter().excludedViews.removeViews(view)

    @JvmStatic
    fun addSensitiveView(view: View) = ServiceLocator.getPrivacyFilter().sensitiveViews.addViews(view)

    @JvmStatic
    fun removeSensitiveView(view: View) = ServiceLocator.getPrivacyFilter().sensitiveViews.removeViews(view)

    /**
     * Passing null clears the filter.
     */
    @JvmStatic
    fun setNetworkRequestsFilter(filter: NetworkRequestsFilter?) {
        ServiceLocator.getPrivacyFilter().filterSettings.networkRequestsFilter = filter
    }

    /**
     * Same pattern as the network filter: null clears it.
     */
    @JvmStatic
    fun setNotificationEventsFilter(filter: NotificationEventsFilter?) {
        ServiceLocator.getPrivacyFilter().filterSettings.notificationEventsFilter = filter
    }

    /** The host's log line, network request and notification, recorded into the activity history. */
    @JvmStatic
    fun insertLogEvent(log: LogEvent) = ServiceLocator.getDataStore().insertLogEvent(log)

    /**
     * These insert calls write to the database that start registered as the data store.
     */
    @JvmStatic
    fun insertNetworkRequest(networkRequest: NetworkRequest) = ServiceLocator.getDataStore().insertNetworkRequest(networkRequest)

    @JvmStatic
    fun insertNotificationEvent(notificationEvent: NotificationEventResource) =
        ServiceLocator.getDataStore().insertNotificationEvent(notificationEvent)

    /**
     * Starts the library for the host's [application], sending its reports with [apiKey]. The
     * server is the system property "shake.server.url" when set.
     */
    @JvmStatic
    fun start(application: Application, apiKey: String) {
        // Assigned first so that getApplication already returns the host's application while the
        // parts below are built.
        this.application = application
        // The form is fixed here: a required title, then description, email, attachments and an
        // inspect button. start takes no form from the host.
        reportConfiguration = ShakeReportConfiguration(
            ShakeForm(
                listOf(
                    ShakeTitle("title", "Title", required = true),
                    ShakeTextInput("description", "Description"),
                    ShakeEmail("email", "Email"),
                    ShakeAttachments(),
                    ShakeInspectButton(),
                )
            )
        )
        // This single AppSettings instance goes to the recording manager, launcher, bubble
        // presenter, crash detection, crash reporter and screenshot handler, and is registered as
        // the feature flags. So changes made through getSettings reach all of them.
        val settings = AppSettings()
        val activityHolder = ActivityHolder()
        // ShakeState gets the same configuration and activity holder, so its currentActivity
        // follows what the holder tracks.
        ShakeState.init(application, apiKey, reportConfiguration, activityHolder)

        // One database instance backs users, tickets, the report builder, the data store and
        // unread messages.
        val database = LocalShakeDatabase(application)
        userRepository = UserRepositoryImpl(ApiClient.api, database, UserMapper(), FirebaseTokenStorage(application))
        val ticketRepository = TicketRepository(ApiClient.api, database, userRepository)
        tokenUpdater = FirebaseTokenUpdater(FirebaseTokenStorage(application), SyncUserUseCase(userRepository))
        val reportUploader = ReportUploader(application)
        val privacyFilter = PrivacyFilter()
        val screenshotTaker = ScreenshotTaker(FilesProvider(application), PrivateViewMasker(application, privacyFilter))
        // Recordings live under filesDir/shake_videos: "in_app" for the manager's in-app
        // recordings, and "auto" for automatic ones. The crash detection's merger reads the same
        // "auto" folder.
        val videos = File(application.filesDir, "shake_videos")
        val autoRecordings = VideoFolder(File(videos, "auto"))
        val screenRecordingManager = ScreenRecordingManager(application, settings, VideoFolder(File(videos, "in_app")), autoRecordings)
        val recordingSession = RecordingSession(TouchListenerManager(application))
        val chatArguments = ChatArguments()
        val reportBuilderFactory = ReportBuilderFactory()
        // The same reportBuilderFactory instance is passed to the crash reporter below.
        val reportBuilder = ReportBuilder(activityHolder, screenshotTaker, screenRecordingManager, reportBuilderFactory, database)
        val launcher = ShakeReportLauncher(
            activityHolder, settings, recordingSession, screenRecordingManager, chatArguments, reportBuilder,
            ClearSessionUseCase(AppRepository(), SyncUserUseCase(userRepository)), userRepository,
        )
        val reportSubmitter = ReportSubmitter(application, reportUploader)
        val userProvider = FetchTicketsUseCase(ticketRepository)
        val fileTextIO = FileTextIO()

        // From here on the parts are registered in ServiceLocator, after all of them exist, so
        // every setter receives a built instance.
        ServiceLocator.setThemeLoader(ShakeThemeLoader(application))
        ServiceLocator.setViewModelStore(ViewModelStore())
        ServiceLocator.setPrivacyFilter(privacyFilter)
        ServiceLocator.setReportUploader(reportUploader)
        ServiceLocator.setTicketRepository(ticketRepository)
        ServiceLocator.setChatArguments(chatArguments)
        ServiceLocator.setScreenRecordingManager(screenRecordingManager)
        ServiceLocator.setFeatureFlags(settings)
        ServiceLocator.setDataStore(database)
        ServiceLocator.setLogBuffer(userProvider)
        ServiceLocator.setReplyUploader(ReplyUploader(ticketRepository))
        ServiceLocator.setReportSubmitter(reportSubmitter)
        ServiceLocator.setReportStore(ObserveTicketUseCase(ticketRepository))
        ServiceLocator.setScreenshotStore(ObserveMessagesUseCase(ticketRepository))
        ServiceLocator.setTicketService(TicketService(ticketRepository))
        ServiceLocator.setDraftStore(ObserveUnreadMessagesUseCase(database))
        ServiceLocator.setReportMapper(ReportMapper())
        ServiceLocator.setReportDataSource(ReportDataSource())
        // One FileTextIO instance fills both writer slots.
        ServiceLocator.setDetailFileWriter(fileTextIO)
        ServiceLocator.setHistoryFileWriter(fileTextIO)
        ServiceLocator.setFeedbackRepository(FeedbackRepository())
        ServiceLocator.setSettingsStore(SettingsRepository())
        ServiceLocator.setPendingReportsUseCase(PendingReportsUseCase(reportUploader, ReportMapper(), ReportUploader.uploadTracker))
        ServiceLocator.setReportDataCollector(ReportDataCollector(reportBuilder, chatArguments))
        ServiceLocator.setAttachmentFactory(AttachmentFactory(application))
        ServiceLocator.setChatMessageMapper(ChatMessageMapper())
        ServiceLocator.setConversationStore(RecipientMessageMapper())
        ServiceLocator.setAttachmentQueue(ChatParticipantsFetcher(ticketRepository, userRepository))
        ServiceLocator.setConfigStore(ResendMessageUseCase(ticketRepository))

        // Crashes: the host's (reported on the next start) and the library's own.
        val bubbleHolder = BubbleHolder()
        // The bubble holder is shared by the presenter and the invocation observer.
        val bubblePresenter = BubblePresenter(settings, bubbleHolder, activityHolder, launcher, screenRecordingManager)
        val invocationObserver = InvocationLifecycleObserver(activityHolder, bubbleHolder, bubblePresenter)
        val crashDetection = CrashDetectionCallbacks(
            ReportStorage(), ScreenRecordingMerger(autoRecordings), settings, invocationObserver, launcher, reportSubmitter,
        )
        val crashReporter = CrashReporter(
            application, activityHolder, settings, recordingSession, screenshotTaker, reportBuilderFactory, reportUploader,
            UncaughtHandlerRegistry(), CrashDataParser(), ReportStorage(), crashDetection, screenRecordingManager,
        )
        // Registered before installing so that reportNonFatal, which reads this slot, finds the
        // reporter.
        ServiceLocator.setCrashHandler(crashReporter)
        crashReporter.installHandler()
        crashReporter.registerLifecycle()
        // A separate handler for the library's own crashes, registered as the crash tracker.
        val crashHandler = SdkCrashHandler(application, CrashReportBuilder(application, DeviceInfo(application)))
        ServiceLocator.setCrashTracker(crashHandler)

        // Invocation and tracking.
        application.registerActivityLifecycleCallbacks(invocationObserver)
        // Touch tracking and screenshot detection both feed the launcher and recording session
        // built above. Calling start a second time would register these callbacks again.
        TouchTrackingActivityCallbacks(application, recordingSession).register()
        ScreenshotDetector(application, ScreenshotHandler(settings, launcher)).start()

        // Delivery and chat.
        crashHandler.sendPendingReports()
        // Pending crash reports and queued uploads are sent last, once every part they may use is
        // registered.
        reportUploader.syncReports()
        ChatSocketConnector(
            ChatSocketClient(ApiClient.serverUrl, NewMessageListener(ticketRepository), FetchTicketsOnRepeat(userProvider)),
            userRepository,
        ).execute()
        // One ticket fetch at start. The socket also fetches again through FetchTicketsOnRepeat.
        TicketsFetcher(userProvider, ticketRepository).execute()
    }
}
