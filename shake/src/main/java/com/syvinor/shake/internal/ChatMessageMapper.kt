/*
 * Maps a nullable domain ChatMessage onto a ChatMessageItem, substituting empty strings and false
 * for missing fields.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

internal class ChatMessageMapper {
    fun toChatItem(message: ChatMessage, onRetry: (ChatMessageItem) -> Unit): ChatMessageItem {
        // viewType comes from the body's hash, so equal bodies share a view type and a null body
        // yields 0.
        return ChatMessageItem(
            messageId = message.id ?: "",
            text = message.body ?: "",
            time = message.timestamp ?: "",
            shouldShowError = message.failed ?: false,
            onRetry = onRetry,
            viewType = message.body.hashCode()
        )
    }
}
