package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

// Attachment list item of type 3
internal class OtherAttachmentItem(id: String, val attachment: Attachment) : IdentifiedCount(id, 3)
