package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A ticket of the user, as the server sends it: read is false while it has messages the user has
 * not seen.
 */
data class Ticket(
    @Expose @SerializedName("id") val id: String = "",
    @Expose @SerializedName("title") val title: String = "",
    @Expose @SerializedName("read") val read: Boolean = true,
    @Expose @SerializedName("participants") val participants: List<ChatParticipant> = emptyList(),
)
