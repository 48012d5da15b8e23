package com.syvinor.shake.internal.data.db.models

import com.syvinor.shake.internal.domain.models.ChatParticipant
import java.io.Serializable

/**
 * A stored ticket. synced is false while its read state has not reached the server.
 */
data class DbTicket(
    val id: String,
    val title: String,
    val read: Boolean,
    val participants: List<ChatParticipant>,
    val synced: Boolean = true,
) : Serializable
