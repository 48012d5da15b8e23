package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile
import java.io.File

/**
 * Sends reports. A report from the form first takes the form's values: each text field and picker
 * becomes a custom field; the first image (as edited) and the first video become the report's
 * screenshot and video unless it has them, every other attachment a file of the report.
 */
internal class ReportSubmitter(
    private val context: Context,
    private val reportUploader: ReportUploader,
) {

    fun submit(report: ShakeReport, attachments: List<Attachment> = emptyList(), items: List<BaseItem>? = null) {
        items?.let { report.customFields = it.mapNotNull(::toCustomField) }
        attachments.forEach { attachment ->
            val path = (if (attachment.isImage) attachment.editingFile else attachment.originalFile) ?: return@forEach
            when {
                attachment.isImage && report.localScreenshot.isNullOrEmpty() -> report.localScreenshot = path
                attachment.isVideo && report.localVideo.isNullOrEmpty() -> report.localVideo = path
                else -> report.localFiles.add(ShakeFile(File(path)))
            }
        }
        reportUploader.sendReport(report, null)
    }

    private fun toCustomField(item: BaseItem): ShakeReport.CustomField? = when (item) {
        // In a form text field, tag holds the component type.
        is TextFieldItem ->
            ShakeReport.CustomField(item.key, item.tag, item.label ?: item.labelRes?.let(context::getString), item.text)
        is PickerItem -> item.items.getOrNull(item.selected)?.let { choice ->
            ShakeReport.CustomField(item.key, item.tag, item.labelValue ?: item.label?.let(context::getString), choice.key)
        }
        else -> null
    }
}
