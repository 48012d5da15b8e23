/*
 * Body carrying one reply message and the ticket it belongs to.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReplyTicketRequest(
    @Expose @SerializedName("ticket_id") val ticketId: String,
    @Expose @SerializedName("message") val message: String,
)
