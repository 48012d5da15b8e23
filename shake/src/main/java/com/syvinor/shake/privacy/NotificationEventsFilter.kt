package com.syvinor.shake.privacy

/**
 * The host's filter for recorded notification events: returns the event to keep, or null to drop
 * it.
 */
fun interface NotificationEventsFilter {
    fun filter(notificationEvent: NotificationEventEditor): NotificationEventEditor?
}
