package com.syvinor.shake.internal

import com.syvinor.shake.privacy.NetworkRequestsFilter
import com.syvinor.shake.privacy.NotificationEventsFilter

/**
 * The host's filters for recorded network requests and notification events; none by default.
 */
internal class FilterSettings {

    var networkRequestsFilter: NetworkRequestsFilter? = null

    var notificationEventsFilter: NotificationEventsFilter? = null
}
