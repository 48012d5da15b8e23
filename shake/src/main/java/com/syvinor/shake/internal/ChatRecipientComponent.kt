package com.syvinor.shake.internal

/**
 * A message from the support side, view type 13. The group flags are set after creation; the time
 * shows under the last bubble of a group.
 */
internal class ChatRecipientComponent(
    val text: String,
    val time: String,
    id: Int = -1,
    tag: String = "",
) : BaseItem(id, 13, tag) {

    var isFirstInGroup: Boolean = false
    var isLastInGroup: Boolean = false

    val isTimeVisible: Boolean
        get() = isLastInGroup
}
