package com.syvinor.shake.internal

/**
 * Every chat message item passes 12 to BaseItem. isFirstInGroup and isLastInGroup can change after
 * creation.
 */
class ChatMessageItem(
    val messageId: String = "",
    val text: String = "",
    val time: String = "",
    var isFirstInGroup: Boolean = false,
    val shouldShowError: Boolean = false,
    val progress: Int? = null,
    var isLastInGroup: Boolean = false,
    val onRetry: ((ChatMessageItem) -> Unit)? = null,
    viewType: Int = -1,
    tag: String = ""
) : BaseItem(viewType, 12, tag)
