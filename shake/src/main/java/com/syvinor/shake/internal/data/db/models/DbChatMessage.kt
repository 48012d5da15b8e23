package com.syvinor.shake.internal.data.db.models

import java.io.Serializable

/**
 * A stored chat message. synced is false for a reply not sent yet; failed is true once sending it
 * has failed.
 */
data class DbChatMessage(
    val id: String,
    val ticketId: String,
    val senderId: String?,
    val body: String?,
    val timestamp: String?,
    val synced: Boolean = true,
    val failed: Boolean = false,
) : Serializable
