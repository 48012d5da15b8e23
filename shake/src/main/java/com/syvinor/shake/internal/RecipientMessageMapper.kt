package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

/**
 * Turns a message from the support side into its chat bubble. Null fields become empty strings.
 */
internal class RecipientMessageMapper {

    fun toItem(message: ChatMessage): ChatRecipientComponent =
        ChatRecipientComponent(text = message.body ?: "", time = message.timestamp ?: "", id = message.id.hashCode())
}
