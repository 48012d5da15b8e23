/*
 * Keeps shared SDK components in static slots. Startup code gives each object to a setter, and any
 * other code gets it back through the matching static getter. Nothing in between creates
 * components lazily, supplies a default object or checks the value. A getter's result depends
 * entirely on which setter call ran last. Several slots are declared with a type that differs from
 * their field name. Two pairs of slots share one type, so a lookup has to go through the right
 * method and cannot go by type alone.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader;

/**
 * Static registry of shared SDK components. Every slot is a plain static field with no locking and
 * no volatile, so a value set on one thread is only seen on another through some separate
 * happens-before edge, such as finishing all setup before other threads read.
 */
public final class ServiceLocator {

    /**
     * Every slot starts null, and its getter returns null until the matching setter has run.
     * Components have to be registered during startup, before any code reads them.
     */
    private static ReplyUploader replyUploader;
    /**
     * The lifecycle observer is stored and returned only; this class never registers it with any
     * lifecycle, so whatever does that must happen outside these accessors.
     */
    private static AppLifecycleObserver appLifecycleObserver;
    private static AttachmentFactory attachmentFactory;
    private static AttachmentStore attachmentStore;
    /**
     * Although named attachmentQueue, the slot is typed ChatParticipantsFetcher.
     * setAttachmentQueue and getAttachmentQueue both use that type, so getAttachmentQueue returns
     * the stored ChatParticipantsFetcher.
     */
    private static ChatParticipantsFetcher attachmentQueue;
    /**
     * This is the only slot whose type comes from the import of the theme subpackage.
     * ViewModelStore is written with its full name, and the rest resolve within this package.
     */
    private static ShakeThemeLoader themeLoader;
    /**
     * historyFileWriter and detailFileWriter further down are both FileTextIO but are independent
     * slots. Calling setHistoryFileWriter leaves getDetailFileWriter unchanged, and the reverse
     * also holds, so each caller must use the accessor pair for the file it means.
     */
    private static FileTextIO historyFileWriter;
    private static ChatStore chatStore;
    private static ClipboardHelper clipboardHelper;
    /**
     * The slot is typed ResendMessageUseCase, and getConfigStore and setConfigStore carry that
     * same type, so the config store accessors hand out a ResendMessageUseCase.
     */
    private static ResendMessageUseCase configStore;
    private static ConsentStore consentStore;
    /**
     * Declared as RecipientMessageMapper, so getConversationStore returns a mapper of that type.
     */
    private static RecipientMessageMapper conversationStore;
    /**
     * crashHandler (CrashHandler) and crashTracker (SdkCrashHandler) have different types and
     * separate slots. Registering one through its setter does not fill the other.
     */
    private static CrashHandler crashHandler;
    private static SdkCrashHandler crashTracker;
    /**
     * The database object lives in the dataStore slot, so it is reached through getDataStore and
     * setDataStore, not through an accessor named after the type.
     */
    private static ShakeDatabase dataStore;
    private static TicketRepository ticketRepository;
    private static DeviceRepository deviceRepository;
    /**
     * The slot type is used exactly as declared. The getter and setter below pass it through
     * unchanged.
     */
    private static androidx.lifecycle.ViewModelStore viewModelStore;
    private static DialogManager dialogManager;
    /**
     * Typed ObserveUnreadMessagesUseCase, so getDraftStore returns that use case.
     */
    private static ObserveUnreadMessagesUseCase draftStore;
    private static EventBus eventBus;
    /**
     * screenRecordingManager and reportQueue are both ScreenRecordingManager, and nothing keeps
     * them in step. For example, after setReportQueue(a) alone, getReportQueue() returns a while
     * getScreenRecordingManager() still returns its earlier value, possibly null.
     */
    private static ScreenRecordingManager screenRecordingManager;
    /**
     * Typed AppSettings, so the feature flags accessors pass an AppSettings object.
     */
    private static AppSettings featureFlags;
    private static FileStore fileStore;
    private static HttpClient httpClient;
    private static ImageCompressor imageCompressor;
    private static InboxStore inboxStore;
    private static LanguageStore languageStore;
    private static LocationProvider locationProvider;
    /**
     * Typed FetchTicketsUseCase; getLogBuffer returns that use case.
     */
    private static FetchTicketsUseCase logBuffer;
    private static Logger logger;
    private static MediaProcessor mediaProcessor;
    private static NavigationController navigationController;
    private static NetworkClient networkClient;
    private static NetworkMonitor networkMonitor;
    private static NotificationHelper notificationHelper;
    private static OverlayManager overlayManager;
    private static PermissionChecker permissionChecker;
    private static PermissionHelper permissionHelper;
    private static PrivacyFilter privacyFilter;
    private static ProfileStore profileStore;
    private static PromptStore promptStore;
    private static ReportMapper reportMapper;
    /**
     * Second slot of type ScreenRecordingManager. Because the types match, passing an object to
     * setReportQueue instead of setScreenRecordingManager still compiles, and only the matching
     * getter sees it.
     */
    private static ScreenRecordingManager reportQueue;
    /**
     * Typed ObserveTicketUseCase; getReportStore returns it.
     */
    private static ObserveTicketUseCase reportStore;
    private static ReportSubmitter reportSubmitter;
    private static ReportUploader reportUploader;
    private static ReportDataSource reportDataSource;
    private static ScreenRecorder screenRecorder;
    /**
     * Typed ObserveMessagesUseCase; getScreenshotStore returns it.
     */
    private static ObserveMessagesUseCase screenshotStore;
    private static ScreenshotTaker screenshotTaker;
    private static SensorListener sensorListener;
    private static SessionStore sessionStore;
    private static ChatMessageMapper chatMessageMapper;
    /**
     * The settings slot holds a SettingsRepository, and getSettingsStore and setSettingsStore use
     * that type.
     */
    private static SettingsRepository settingsStore;
    private static ShakeDetector shakeDetector;
    private static FeedbackRepository feedbackRepository;
    private static TextProvider textProvider;
    private static TicketService ticketService;
    private static TicketStore ticketStore;
    private static TokenStore tokenStore;
    private static TouchHandler touchHandler;
    private static UnreadCountTracker unreadCountTracker;
    private static UploadQueue uploadQueue;
    private static UploadService uploadService;
    private static UserRepository userRepository;
    private static UserStore userStore;
    private static VideoRecorder videoRecorder;
    /**
     * Typed PrivateViewMasker, reached through setViewMasker.
     */
    private static PrivateViewMasker viewMasker;
    private static ReportDataCollector reportDataCollector;
    /**
     * Second FileTextIO slot, paired with getDetailFileWriter and setDetailFileWriter rather than
     * the history accessors.
     */
    private static FileTextIO detailFileWriter;
    private static ClientInfoProvider clientInfoProvider;
    private static CryptoHelper cryptoHelper;
    private static DeviceTokenStore deviceTokenStore;
    private static FormState formState;
    private static ChatArguments chatArguments;
    private static JsonSerializer jsonSerializer;
    private static RequestQueue requestQueue;
    private static PendingReportsUseCase pendingReportsUseCase;
    private static UiStateStore uiStateStore;
    /**
     * All state is static, so INSTANCE carries none of its own. Reading through INSTANCE or
     * through the static methods gives the same values.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    public static final ReplyUploader getReplyUploader() {
        // A plain field read with no fallback, so a caller that runs before setReplyUploader, or
        // after it was given null, receives null here.
        return replyUploader;
    }

    /**
     * Each setter overwrites whatever was stored before, with no check against setting a slot
     * twice. Every later getter call sees the newest value.
     */
    public static final void setViewModelStore(androidx.lifecycle.ViewModelStore value) {
        // Only the reference is swapped. The ViewModelStore's own contents are not cleared or
        // moved when a new store replaces an old one.
        viewModelStore = value;
    }

    public static final void setCrashHandler(CrashHandler value) {
        crashHandler = value;
    }

    public static final void setReportUploader(ReportUploader value) {
        // Replacing the uploader does not touch the previous one. Any code that already fetched
        // the old reference keeps using it.
        reportUploader = value;
    }

    public static final void setConversationStore(RecipientMessageMapper value) {
        conversationStore = value;
    }

    public static final void setHistoryFileWriter(FileTextIO value) {
        historyFileWriter = value;
    }

    public static final void setSettingsStore(SettingsRepository value) {
        settingsStore = value;
    }

    public static final void setReportMapper(ReportMapper value) {
        reportMapper = value;
    }

    public static final void setScreenshotTaker(ScreenshotTaker value) {
        screenshotTaker = value;
    }

    public static final void setReportStore(ObserveTicketUseCase value) {
        // Stores an ObserveTicketUseCase under the report store name. getReportStore reads back
        // exactly this reference.
        reportStore = value;
    }

    public static final void setFeatureFlags(AppSettings value) {
        featureFlags = value;
    }

    public static final void setUploadService(UploadService value) {
        uploadService = value;
    }

    public static final void setSessionStore(SessionStore value) {
        sessionStore = value;
    }

    /**
     * Passing null is accepted and empties the slot, so later getReplyUploader calls return null
     * again.
     */
    public static final void setReplyUploader(ReplyUploader value) {
        replyUploader = value;
    }

    public static final void setUploadQueue(UploadQueue value) {
        uploadQueue = value;
    }

    public static final void setCrashTracker(SdkCrashHandler value) {
        crashTracker = value;
    }

    public static final void setUserRepository(UserRepository value) {
        userRepository = value;
    }

    public static final void setNetworkClient(NetworkClient value) {
        networkClient = value;
    }

    public static final void setAttachmentFactory(AttachmentFactory value) {
        attachmentFactory = value;
    }

    public static final void setVideoRecorder(VideoRecorder value) {
        videoRecorder = value;
    }

    public static final void setReportQueue(ScreenRecordingManager value) {
        // Writes only the reportQueue slot. The screenRecordingManager slot of the same type is
        // left as it was.
        reportQueue = value;
    }

    public static final void setConsentStore(ConsentStore value) {
        consentStore = value;
    }

    public static final void setReportDataSource(ReportDataSource value) {
        reportDataSource = value;
    }

    public static final void setTouchHandler(TouchHandler value) {
        touchHandler = value;
    }

    public static final void setTokenStore(TokenStore value) {
        tokenStore = value;
    }

    public static final void setTextProvider(TextProvider value) {
        textProvider = value;
    }

    public static final void setDataStore(ShakeDatabase value) {
        // The ShakeDatabase given here is what getDataStore returns afterwards. This class neither
        // opens nor closes it.
        dataStore = value;
    }

    public static final void setShakeDetector(ShakeDetector value) {
        shakeDetector = value;
    }

    public static final void setTicketRepository(TicketRepository value) {
        ticketRepository = value;
    }

    public static final void setInboxStore(InboxStore value) {
        inboxStore = value;
    }

    public static final void setSensorListener(SensorListener value) {
        sensorListener = value;
    }

    public static final void setNetworkMonitor(NetworkMonitor value) {
        networkMonitor = value;
    }

    public static final void setChatMessageMapper(ChatMessageMapper value) {
        chatMessageMapper = value;
    }

    public static final void setFormState(FormState value) {
        formState = value;
    }

    public static final void setEventBus(EventBus value) {
        eventBus = value;
    }

    public static final void setLogger(Logger value) {
        logger = value;
    }

    public static final void setTicketStore(TicketStore value) {
        ticketStore = value;
    }

    public static final void setClipboardHelper(ClipboardHelper value) {
        clipboardHelper = value;
    }

    public static final void setPermissionHelper(PermissionHelper value) {
        permissionHelper = value;
    }

    public static final void setReportDataCollector(ReportDataCollector value) {
        reportDataCollector = value;
    }

    public static final void setProfileStore(ProfileStore value) {
        profileStore = value;
    }

    public static final void setScreenRecordingManager(ScreenRecordingManager value) {
        // Writes only screenRecordingManager. getReportQueue is unaffected, even though it returns
        // the same type.
        screenRecordingManager = value;
    }

    public static final void setMediaProcessor(MediaProcessor value) {
        mediaProcessor = value;
    }

    public static final void setDraftStore(ObserveUnreadMessagesUseCase value) {
        draftStore = value;
    }

    public static final void setNotificationHelper(NotificationHelper value) {
        notificationHelper = value;
    }

    public static final void setOverlayManager(OverlayManager value) {
        overlayManager = value;
    }

    public static final void setAttachmentQueue(ChatParticipantsFetcher value) {
        // Accepts a ChatParticipantsFetcher, matching the slot's declared type.
        attachmentQueue = value;
    }

    public static final void setScreenRecorder(ScreenRecorder value) {
        screenRecorder = value;
    }

    public static final void setPrivacyFilter(PrivacyFilter value) {
        privacyFilter = value;
    }

    public static final void setReportSubmitter(ReportSubmitter value) {
        reportSubmitter = value;
    }

    public static final void setDialogManager(DialogManager value) {
        dialogManager = value;
    }

    public static final void setLocationProvider(LocationProvider value) {
        locationProvider = value;
    }

    public static final void setFeedbackRepository(FeedbackRepository value) {
        feedbackRepository = value;
    }

    public static final void setNavigationController(NavigationController value) {
        navigationController = value;
    }

    public static final void setChatStore(ChatStore value) {
        chatStore = value;
    }

    public static final void setHttpClient(HttpClient value) {
        httpClient = value;
    }

    public static final void setDeviceRepository(DeviceRepository value) {
        deviceRepository = value;
    }

    public static final void setCryptoHelper(CryptoHelper value) {
        cryptoHelper = value;
    }

    public static final void setLogBuffer(FetchTicketsUseCase value) {
        logBuffer = value;
    }

    public static final void setViewMasker(PrivateViewMasker value) {
        viewMasker = value;
    }

    /**
     * The parameter is named loader where the other setters use value. It behaves exactly like
     * every other setter.
     */
    public static final void setThemeLoader(ShakeThemeLoader loader) {
        // The theme loader is stored as given; no theme is loaded at this point.
        themeLoader = loader;
    }

    public static final void setScreenshotStore(ObserveMessagesUseCase value) {
        screenshotStore = value;
    }

    public static final void setPromptStore(PromptStore value) {
        promptStore = value;
    }

    public static final void setImageCompressor(ImageCompressor value) {
        imageCompressor = value;
    }

    public static final void setClientInfoProvider(ClientInfoProvider value) {
        clientInfoProvider = value;
    }

    public static final void setChatArguments(ChatArguments value) {
        chatArguments = value;
    }

    public static final void setDetailFileWriter(FileTextIO value) {
        // Fills only the detail writer slot. getHistoryFileWriter keeps its own value.
        detailFileWriter = value;
    }

    public static final void setPermissionChecker(PermissionChecker value) {
        permissionChecker = value;
    }

    public static final void setUnreadCountTracker(UnreadCountTracker value) {
        unreadCountTracker = value;
    }

    public static final void setUiStateStore(UiStateStore value) {
        uiStateStore = value;
    }

    public static final void setLanguageStore(LanguageStore value) {
        languageStore = value;
    }

    public static final void setJsonSerializer(JsonSerializer value) {
        jsonSerializer = value;
    }

    public static final void setDeviceTokenStore(DeviceTokenStore value) {
        deviceTokenStore = value;
    }

    public static final void setAppLifecycleObserver(AppLifecycleObserver value) {
        appLifecycleObserver = value;
    }

    public static final void setRequestQueue(RequestQueue value) {
        requestQueue = value;
    }

    public static final void setUserStore(UserStore value) {
        userStore = value;
    }

    public static final void setAttachmentStore(AttachmentStore value) {
        attachmentStore = value;
    }

    public static final void setConfigStore(ResendMessageUseCase value) {
        // Accepts a ResendMessageUseCase, the declared type of configStore.
        configStore = value;
    }

    public static final void setTicketService(TicketService value) {
        ticketService = value;
    }

    public static final void setPendingReportsUseCase(PendingReportsUseCase value) {
        pendingReportsUseCase = value;
    }

    public static final void setFileStore(FileStore value) {
        fileStore = value;
    }

    /**
     * The private constructor means INSTANCE is the only object of this class.
     */
    private ServiceLocator() {
    }

    /**
     * Getters return the stored reference as is. A slot that was never set, or was set to null,
     * yields null, and callers must handle that.
     */
    public static final ObserveUnreadMessagesUseCase getDraftStore() {
        // Returns the ObserveUnreadMessagesUseCase last passed to setDraftStore.
        return draftStore;
    }

    public static final PendingReportsUseCase getPendingReportsUseCase() {
        return pendingReportsUseCase;
    }

    public static final AttachmentFactory getAttachmentFactory() {
        return attachmentFactory;
    }

    public static final ResendMessageUseCase getConfigStore() {
        return configStore;
    }

    public static final ScreenRecordingManager getScreenRecordingManager() {
        // Reads screenRecordingManager only, never reportQueue, even though both hold
        // ScreenRecordingManager objects.
        return screenRecordingManager;
    }

    public static final ImageCompressor getImageCompressor() {
        return imageCompressor;
    }

    public static final FileTextIO getHistoryFileWriter() {
        // Reads the history slot only. A value passed to setDetailFileWriter never appears here.
        return historyFileWriter;
    }

    public static final NetworkClient getNetworkClient() {
        return networkClient;
    }

    public static final PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public static final JsonSerializer getJsonSerializer() {
        return jsonSerializer;
    }

    public static final CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public static final SdkCrashHandler getCrashTracker() {
        return crashTracker;
    }

    public static final FormState getFormState() {
        return formState;
    }

    public static final NotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    public static final PrivacyFilter getPrivacyFilter() {
        return privacyFilter;
    }

    public static final ChatStore getChatStore() {
        return chatStore;
    }

    public static final TicketService getTicketService() {
        return ticketService;
    }

    public static final SettingsRepository getSettingsStore() {
        return settingsStore;
    }

    public static final ShakeDatabase getDataStore() {
        // Returns the same ShakeDatabase reference on each call until setDataStore replaces it, so
        // all callers share one database object.
        return dataStore;
    }

    public static final TicketRepository getTicketRepository() {
        return ticketRepository;
    }

    public static final ShakeThemeLoader getThemeLoader() {
        return themeLoader;
    }

    public static final ReportSubmitter getReportSubmitter() {
        return reportSubmitter;
    }

    public static final FeedbackRepository getFeedbackRepository() {
        return feedbackRepository;
    }

    public static final FetchTicketsUseCase getLogBuffer() {
        return logBuffer;
    }

    public static final ChatArguments getChatArguments() {
        return chatArguments;
    }

    public static final PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public static final ReportMapper getReportMapper() {
        return reportMapper;
    }

    public static final ScreenRecordingManager getReportQueue() {
        // Reads reportQueue, the second ScreenRecordingManager slot, independent of
        // getScreenRecordingManager.
        return reportQueue;
    }

    public static final InboxStore getInboxStore() {
        return inboxStore;
    }

    public static final OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public static final ReportUploader getReportUploader() {
        return reportUploader;
    }

    public static final ObserveTicketUseCase getReportStore() {
        return reportStore;
    }

    public static final DeviceRepository getDeviceRepository() {
        return deviceRepository;
    }

    public static final ClientInfoProvider getClientInfoProvider() {
        return clientInfoProvider;
    }

    public static final UnreadCountTracker getUnreadCountTracker() {
        return unreadCountTracker;
    }

    public static final ReportDataCollector getReportDataCollector() {
        return reportDataCollector;
    }

    public static final AppLifecycleObserver getAppLifecycleObserver() {
        return appLifecycleObserver;
    }

    public static final UiStateStore getUiStateStore() {
        return uiStateStore;
    }

    public static final FileStore getFileStore() {
        return fileStore;
    }

    public static final RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static final AppSettings getFeatureFlags() {
        return featureFlags;
    }

    public static final MediaProcessor getMediaProcessor() {
        return mediaProcessor;
    }

    public static final RecipientMessageMapper getConversationStore() {
        return conversationStore;
    }

    public static final ConsentStore getConsentStore() {
        return consentStore;
    }

    public static final FileTextIO getDetailFileWriter() {
        // Reads the detail slot, independent of getHistoryFileWriter.
        return detailFileWriter;
    }

    public static final LanguageStore getLanguageStore() {
        return languageStore;
    }

    public static final ObserveMessagesUseCase getScreenshotStore() {
        return screenshotStore;
    }

    public static final PromptStore getPromptStore() {
        return promptStore;
    }

    public static final ChatParticipantsFetcher getAttachmentQueue() {
        // The result is a ChatParticipantsFetcher, the declared type of the attachmentQueue slot.
        return attachmentQueue;
    }

    public static final CryptoHelper getCryptoHelper() {
        return cryptoHelper;
    }

    public static final AttachmentStore getAttachmentStore() {
        return attachmentStore;
    }

    public static final UploadService getUploadService() {
        return uploadService;
    }

    public static final ScreenRecorder getScreenRecorder() {
        return screenRecorder;
    }

    /**
     * Returns null until setViewModelStore has run.
     */
    public static final androidx.lifecycle.ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    public static final SessionStore getSessionStore() {
        // Each call reads the slot afresh, so a caller that caches the result keeps the old object
        // after a later setSessionStore.
        return sessionStore;
    }

    public static final ReportDataSource getReportDataSource() {
        return reportDataSource;
    }

    public static final TextProvider getTextProvider() {
        return textProvider;
    }

    public static final ShakeDetector getShakeDetector() {
        // Returns the registered ShakeDetector unchanged. Starting or stopping it is up to the
        // caller.
        return shakeDetector;
    }

    public static final SensorListener getSensorListener() {
        return sensorListener;
    }

    public static final ChatMessageMapper getChatMessageMapper() {
        // Returns whatever setChatMessageMapper stored last, or null before that.
        return chatMessageMapper;
    }

    public static final TicketStore getTicketStore() {
        // Last accessor in the class. Like the others, it holds only the reference stored by
        // setTicketStore and does nothing else.
        return ticketStore;
    }
}
