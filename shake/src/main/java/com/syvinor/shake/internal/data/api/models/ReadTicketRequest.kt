/*
 * Body naming the ticket to mark as read on the server.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReadTicketRequest(
    @Expose @SerializedName("ticket_id") val ticketId: String,
)
