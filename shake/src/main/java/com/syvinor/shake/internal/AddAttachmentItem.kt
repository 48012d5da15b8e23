package com.syvinor.shake.internal

/**
 * Defaults allow creation without arguments: empty id and viewType 0.
 */
internal class AddAttachmentItem(
    id: String = "",
    viewType: Int = 0
) : IdentifiedCount(id, viewType)
