package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The ticket the server marked as read.
 */
class ReadTicketResponse(
    @Expose @SerializedName("ticket_id") val ticketId: String? = null,
)
