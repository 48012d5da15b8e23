/*
 * Declares empty internal interfaces that serve only as types. With no members, any class can
 * implement one without adding code. Being internal, they stay out of the library's public API.
 */
package com.syvinor.shake.internal

/*
 * ServiceLocator slot types that no part of the library reads or sets: declared with no members so
 * the registry keeps its slots.
 */
internal interface AppLifecycleObserver
internal interface AttachmentStore
internal interface ChatStore
internal interface ClientInfoProvider
internal interface ClipboardHelper
internal interface ConsentStore
internal interface CryptoHelper
internal interface DeviceRepository
internal interface DeviceTokenStore
internal interface DialogManager
internal interface EventBus
internal interface FileStore
internal interface FormState
/**
 * HttpClient and NetworkClient are separate types, so an object typed as one is not accepted where
 * the other is expected.
 */
internal interface HttpClient
internal interface ImageCompressor
internal interface InboxStore
internal interface JsonSerializer
internal interface LanguageStore
internal interface LocationProvider
internal interface MediaProcessor
internal interface NavigationController
internal interface NetworkClient
internal interface NetworkMonitor
internal interface NotificationHelper
internal interface OverlayManager
/**
 * PermissionChecker and PermissionHelper are likewise distinct types despite their similar names.
 */
internal interface PermissionChecker
internal interface PermissionHelper
internal interface ProfileStore
internal interface PromptStore
internal interface RequestQueue
internal interface ScreenRecorder
internal interface SensorListener
internal interface SessionStore
internal interface ShakeDetector
internal interface TextProvider
internal interface TicketStore
internal interface TokenStore
internal interface TouchHandler
internal interface UiStateStore
internal interface UnreadCountTracker
internal interface UploadQueue
internal interface UploadService
internal interface UserStore
internal interface VideoRecorder
