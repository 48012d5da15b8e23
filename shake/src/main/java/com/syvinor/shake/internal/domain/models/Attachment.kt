package com.syvinor.shake.internal.domain.models

import java.util.UUID

/**
 * A file attached in the new ticket form. originalFile is the file as picked or captured;
 * editingFile is the copy the screenshot editor writes to. Drawings and blurs are the editor's
 * marks, kept so the editor can show them again.
 */
data class Attachment(
    val id: String = UUID.randomUUID().toString(),
    val originalFile: String? = null,
    val editingFile: String? = null,
    val fileName: String? = null,
    val fileExt: String? = null,
    val isImage: Boolean = false,
    val isVideo: Boolean = false,
    val isOther: Boolean = false,
    var drawings: ArrayList<*>? = null,
    var blurs: ArrayList<*>? = null,
)
