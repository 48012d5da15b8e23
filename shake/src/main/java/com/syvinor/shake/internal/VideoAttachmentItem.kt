package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

// Attachment list item of type 1
internal class VideoAttachmentItem(id: String, val attachment: Attachment) : IdentifiedCount(id, 1)
