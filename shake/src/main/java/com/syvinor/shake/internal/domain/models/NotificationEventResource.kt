/*
 * A shown notification as an activity history entry, typed NOTIFICATION and printed as one line.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A shown notification as recorded in the activity history.
 */
class NotificationEventResource(
    @Expose @SerializedName("title") var title: String? = null,
    @Expose @SerializedName("description") var description: String? = null,
) : ActivityHistoryEvent() {

    init {
        eventType = EventType.NOTIFICATION
    }

    /**
     * A null title or description prints as the word "null" in this line.
     */
    override fun format(): String = "$timestamp: Notification: $title - $description"
}
