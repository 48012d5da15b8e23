package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Someone who writes in a ticket's chat. The app user has the role "MOBILE_SDK" and the app user's
 * id; support agents have other roles.
 */
data class ChatParticipant(
    @Expose @SerializedName("id") val id: String = "",
    @Expose @SerializedName("role") val role: String? = null,
) : Serializable
