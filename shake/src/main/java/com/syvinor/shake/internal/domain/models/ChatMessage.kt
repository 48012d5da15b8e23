package com.syvinor.shake.internal.domain.models

/**
 * A message of a ticket's chat. failed is true for a reply that could not be sent yet.
 */
data class ChatMessage(
    val id: String?,
    val ticketId: String?,
    val senderId: String?,
    val body: String?,
    val timestamp: String?,
    val failed: Boolean?,
)
