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
    private static ActivityTracker activityTracker;
    private static AppLifecycleObserver appLifecycleObserver;
    private static AnalyticsTracker analyticsTracker;
    private static AttachmentStore attachmentStore;
    private static AttachmentQueue attachmentQueue;
    private static ShakeThemeLoader themeLoader;
    private static CacheManager cacheManager;
    private static ChatStore chatStore;
    private static ClipboardHelper clipboardHelper;
    private static ConfigStore configStore;
    private static ConsentStore consentStore;
    private static ConversationStore conversationStore;
    private static CrashHandler crashHandler;
    private static CrashTracker crashTracker;
    private static DataStore dataStore;
    private static DeviceInfoProvider deviceInfoProvider;
    private static DeviceRepository deviceRepository;
    /**
     * The slot type is used exactly as declared. The getter and setter below pass it through
     * unchanged.
     */
    private static androidx.lifecycle.q0_2 lifecycle;
    private static DialogManager dialogManager;
    private static DraftStore draftStore;
    private static EventBus eventBus;
    private static EventLogger eventLogger;
    private static FeatureFlags featureFlags;
    private static FileStore fileStore;
    private static HttpClient httpClient;
    private static ImageCompressor imageCompressor;
    private static InboxStore inboxStore;
    private static LanguageStore languageStore;
    private static LocationProvider locationProvider;
    private static LogBuffer logBuffer;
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
    private static ReportQueue reportQueue;
    private static ReportStore reportStore;
    private static ReportSubmitter reportSubmitter;
    private static ReportUploader reportUploader;
    private static ScreenCapture screenCapture;
    private static ScreenRecorder screenRecorder;
    private static ScreenshotStore screenshotStore;
    private static ScreenshotTaker screenshotTaker;
    private static SensorListener sensorListener;
    private static SessionStore sessionStore;
    private static SessionTracker sessionTracker;
    private static SettingsStore settingsStore;
    private static ShakeDetector shakeDetector;
    private static FeedbackHandler feedbackHandler;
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
    private static ViewMasker viewMasker;
    private static WebSocketClient webSocketClient;
    private static AppLinkHandler appLinkHandler;
    private static ClientInfoProvider clientInfoProvider;
    private static CryptoHelper cryptoHelper;
    private static DeviceTokenStore deviceTokenStore;
    private static FormState formState;
    private static GestureHandler gestureHandler;
    private static JsonSerializer jsonSerializer;
    private static RequestQueue requestQueue;
    private static PendingUploadStore pendingUploadStore;
    private static UiStateStore uiStateStore;
    /**
     * All state is static, so INSTANCE carries none of its own. Reading through INSTANCE or
     * through the static methods gives the same values.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    public static final ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Each setter overwrites whatever was stored before, with no check against setting a slot
     * twice. Every later getter call sees the newest value.
     */
    public static final void setLifecycle(androidx.lifecycle.q0_2 value) {
        lifecycle = value;
    }

    public static final void setCrashHandler(CrashHandler value) {
        crashHandler = value;
    }

    public static final void setReportUploader(ReportUploader value) {
        reportUploader = value;
    }

    public static final void setConversationStore(ConversationStore value) {
        conversationStore = value;
    }

    public static final void setCacheManager(CacheManager value) {
        cacheManager = value;
    }

    public static final void setSettingsStore(SettingsStore value) {
        settingsStore = value;
    }

    public static final void setReportMapper(ReportMapper value) {
        reportMapper = value;
    }

    public static final void setScreenshotTaker(ScreenshotTaker value) {
        screenshotTaker = value;
    }

    public static final void setReportStore(ReportStore value) {
        reportStore = value;
    }

    public static final void setFeatureFlags(FeatureFlags value) {
        featureFlags = value;
    }

    public static final void setUploadService(UploadService value) {
        uploadService = value;
    }

    public static final void setSessionStore(SessionStore value) {
        sessionStore = value;
    }

    /**
     * Passing null is accepted and empties the slot, so later getActivityTracker calls return null
     * again.
     */
    public static final void setActivityTracker(ActivityTracker value) {
        activityTracker = value;
    }

    public static final void setUploadQueue(UploadQueue value) {
        uploadQueue = value;
    }

    public static final void setCrashTracker(CrashTracker value) {
        crashTracker = value;
    }

    public static final void setUserRepository(UserRepository value) {
        userRepository = value;
    }

    public static final void setNetworkClient(NetworkClient value) {
        networkClient = value;
    }

    public static final void setAnalyticsTracker(AnalyticsTracker value) {
        analyticsTracker = value;
    }

    public static final void setVideoRecorder(VideoRecorder value) {
        videoRecorder = value;
    }

    public static final void setReportQueue(ReportQueue value) {
        reportQueue = value;
    }

    public static final void setConsentStore(ConsentStore value) {
        consentStore = value;
    }

    public static final void setScreenCapture(ScreenCapture value) {
        screenCapture = value;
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

    public static final void setDataStore(DataStore value) {
        dataStore = value;
    }

    public static final void setShakeDetector(ShakeDetector value) {
        shakeDetector = value;
    }

    public static final void setDeviceInfoProvider(DeviceInfoProvider value) {
        deviceInfoProvider = value;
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

    public static final void setSessionTracker(SessionTracker value) {
        sessionTracker = value;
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

    public static final void setWebSocketClient(WebSocketClient value) {
        webSocketClient = value;
    }

    public static final void setProfileStore(ProfileStore value) {
        profileStore = value;
    }

    public static final void setEventLogger(EventLogger value) {
        eventLogger = value;
    }

    public static final void setMediaProcessor(MediaProcessor value) {
        mediaProcessor = value;
    }

    public static final void setDraftStore(DraftStore value) {
        draftStore = value;
    }

    public static final void setNotificationHelper(NotificationHelper value) {
        notificationHelper = value;
    }

    public static final void setOverlayManager(OverlayManager value) {
        overlayManager = value;
    }

    public static final void setAttachmentQueue(AttachmentQueue value) {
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

    public static final void setFeedbackHandler(FeedbackHandler value) {
        feedbackHandler = value;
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

    public static final void setLogBuffer(LogBuffer value) {
        logBuffer = value;
    }

    public static final void setViewMasker(ViewMasker value) {
        viewMasker = value;
    }

    /**
     * The parameter is named loader where the other setters use value. It behaves exactly like
     * every other setter.
     */
    public static final void setThemeLoader(ShakeThemeLoader loader) {
        themeLoader = loader;
    }

    public static final void setScreenshotStore(ScreenshotStore value) {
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

    public static final void setGestureHandler(GestureHandler value) {
        gestureHandler = value;
    }

    public static final void setAppLinkHandler(AppLinkHandler value) {
        appLinkHandler = value;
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

    public static final void setConfigStore(ConfigStore value) {
        configStore = value;
    }

    public static final void setTicketService(TicketService value) {
        ticketService = value;
    }

    public static final void setPendingUploadStore(PendingUploadStore value) {
        pendingUploadStore = value;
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
    public static final ImageCompressor getImageCompressor() {
        return imageCompressor;
    }

    public static final CacheManager getCacheManager() {
        return cacheManager;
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

    public static final CrashTracker getCrashTracker() {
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

    public static final SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public static final DataStore getDataStore() {
        return dataStore;
    }

    public static final DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public static final ShakeThemeLoader getThemeLoader() {
        return themeLoader;
    }

    public static final ReportSubmitter getReportSubmitter() {
        return reportSubmitter;
    }

    public static final FeedbackHandler getFeedbackHandler() {
        return feedbackHandler;
    }

    public static final LogBuffer getLogBuffer() {
        return logBuffer;
    }

    public static final GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    public static final PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public static final ReportMapper getReportMapper() {
        return reportMapper;
    }

    public static final ReportQueue getReportQueue() {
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

    public static final ReportStore getReportStore() {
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

    public static final WebSocketClient getWebSocketClient() {
        return webSocketClient;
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

    public static final FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public static final MediaProcessor getMediaProcessor() {
        return mediaProcessor;
    }

    public static final ConversationStore getConversationStore() {
        return conversationStore;
    }

    public static final ConsentStore getConsentStore() {
        return consentStore;
    }

    public static final AppLinkHandler getAppLinkHandler() {
        return appLinkHandler;
    }

    public static final LanguageStore getLanguageStore() {
        return languageStore;
    }

    public static final ScreenshotStore getScreenshotStore() {
        return screenshotStore;
    }

    public static final PromptStore getPromptStore() {
        return promptStore;
    }

    public static final AttachmentQueue getAttachmentQueue() {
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
     * Returns null until setLifecycle has run.
     */
    public static final androidx.lifecycle.q0_2 getLifecycle() {
        return lifecycle;
    }

    public static final SessionStore getSessionStore() {
        return sessionStore;
    }

    public static final ScreenCapture getScreenCapture() {
        return screenCapture;
    }

    public static final TextProvider getTextProvider() {
        return textProvider;
    }

    public static final ShakeDetector getShakeDetector() {
        return shakeDetector;
    }

    public static final SensorListener getSensorListener() {
        return sensorListener;
    }

    public static final SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public static final TicketStore getTicketStore() {
        return ticketStore;
    }
}
