package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A chat message as the server sends it, in replies, in the ticket sync and on the chat socket.
 */
class ApiChatMessage(
    @Expose @SerializedName("id") val id: String = "",
    @Expose @SerializedName("ticket_id") val ticketId: String = "",
    @Expose @SerializedName("sender_id") val senderId: String? = null,
    @Expose @SerializedName("message") val message: String? = null,
    @Expose @SerializedName("created") val created: String? = null,
)
