package com.syvinor.shake.internal

/**
 * Every chat message item passes 12 to BaseItem. isSent and isRead can change after creation.
 */
class ChatMessageItem(
    val messageId: String = "",
    val text: String = "",
    val time: String = "",
    var isSent: Boolean = false,
    val isReceived: Boolean = false,
    val progress: Int? = null,
    var isRead: Boolean = false,
    val onRetry: ((ChatMessageItem) -> Unit)? = null,
    viewType: Int = -1,
    tag: String = ""
) : BaseItem(viewType, 12, tag)
