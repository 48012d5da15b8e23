package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

// Attachment list item of type 2
internal class ImageAttachmentItem(id: String, val attachment: Attachment) : IdentifiedCount(id, 2)
