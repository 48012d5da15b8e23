/*
 * Holds the privacy configuration: optional filters that rewrite network requests and notification
 * events, and two view trackers deciding which views are hidden. Each filter receives an editor
 * wrapping the original value and returns an editor whose build gives the kept value.
 */
package com.syvinor.shake.internal

import android.view.View
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEvent
import com.syvinor.shake.privacy.NetworkRequestEditor
import com.syvinor.shake.privacy.NotificationEventEditor

internal class PrivacyFilter {

    companion object {}

    val filterSettings: FilterSettings = FilterSettings()

    val excludedViews: ViewTracker = ViewTracker()

    val sensitiveViews: ViewTracker = ViewTracker()

    fun applyNetworkRequestFilter(request: NetworkRequest?): NetworkRequest? {
        // Without a configured filter the request passes through unchanged.
        val filter = filterSettings.networkRequestsFilter ?: return request
        val result = filter.filter(NetworkRequestEditor(request))
        // A filter that returns null drops the request, and the caller receives null.
        return result?.build()
    }

    fun applyNotificationEventFilter(event: NotificationEvent?): NotificationEvent? {
        val filter = filterSettings.notificationEventsFilter ?: return event
        val result = filter.filter(NotificationEventEditor(event))
        return result?.build()
    }

    /**
     * Matches by equality against excluded views first. Every sensitive view is then checked, via
     * ViewUtils.hasViewWithSameId.
     */
    fun isViewExcluded(view: View?): Boolean {
        val viewsById = excludedViews.getViews()
        viewsById.forEach { excludedView ->
            if (excludedView == view) {
                return true
            }
        }

        return sensitiveViews.getViews().any { ViewUtils.hasViewWithSameId(it, view) }
    }

}
