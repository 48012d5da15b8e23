package com.syvinor.shake.privacy

import com.syvinor.shake.internal.domain.models.NotificationEvent

/**
 * A recorded notification event as handed to the host's filter; build gives the event to keep.
 */
class NotificationEventEditor(private val notificationEvent: NotificationEvent?) {

    fun build(): NotificationEvent? = notificationEvent
}
