package com.syvinor.shake.internal.domain.models

/**
 * A notification the app showed, as handed to the notification filter.
 */
class NotificationEvent(
    var id: String? = null,
    var title: String? = null,
    var description: String? = null,
)
