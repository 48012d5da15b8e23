package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.domain.models.Ticket

/**
 * The user's tickets and messages changed since the last sync, and the server time to pass as
 * last_sync next time.
 */
class FetchTicketsResponse(
    @Expose @SerializedName("tickets") val tickets: List<Ticket> = emptyList(),
    @Expose @SerializedName("messages") val messages: List<ApiChatMessage> = emptyList(),
    @Expose @SerializedName("last_sync") val lastSync: Long? = null,
)
