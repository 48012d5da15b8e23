/*
 * Shows one attachment as an image card in a RecyclerView list, with a remove button over it.
 * Views, theme styling and click listeners are set up once when the holder is built, and bind only
 * swaps in the bitmap loaded from the attachment's editing file. Both clicks report the holder's
 * position to optional callbacks.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal class AttachmentViewHolder(
    itemView: View,
    private val onImageClick: ((position: Int) -> Unit)?,
    private val onRemoveClick: ((position: Int) -> Unit)?,
) :
    RecyclerView.ViewHolder(itemView) {

    private val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()
    private val attachmentRoot: MaterialCardView = itemView.findViewById(R.id.shake_sdk_image_attachment_root)
    private val removeButton: RelativeLayout = itemView.findViewById(R.id.shake_sdk_remove_file)
    private val removeButtonBackground: ImageView = itemView.findViewById(R.id.shake_sdk_remove_button_bg)
    private val imagePreview: ImageView = itemView.findViewById(R.id.shake_sdk_image_preview)

    init {
        itemView.setOnSafeClickListener {
            // The position is read when the click happens, not when the holder is built, so it
            // follows the item after the list changes.
            onImageClick?.invoke(adapterPosition)
        }

        // Without a theme loader the card gets square corners, and the remove background gets
        // colour int 0, which is fully transparent.
        attachmentRoot.radius = themeLoader?.borderRadius ?: 0f

        val background = ColorStateList.valueOf(themeLoader?.backgroundColor ?: 0)
        removeButtonBackground.imageTintList = background

        removeButton.setOnSafeClickListener {
            onRemoveClick?.invoke(adapterPosition)
        }

        imagePreview.scaleType = ImageView.ScaleType.FIT_CENTER
        imagePreview.adjustViewBounds = true
    }

    fun bind(attachment: Attachment) {
        val bitmap = FileUtils.loadBitmap(attachment.editingFile)
        imagePreview.setImageBitmap(bitmap)
    }
}
