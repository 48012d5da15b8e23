/*
 * Shows one non-image attachment's name and extension in a themed card and reports item and remove
 * clicks by adapter position. Theme colors and radius are applied once in init, so a recycled
 * holder keeps them and bind only changes the two texts.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal class FileAttachmentViewHolder(itemView: View, private val onItemClick: ((position: Int) -> Unit)?, private val onRemoveClick: ((position: Int) -> Unit)?) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()

    private var otherAttachmentRoot: MaterialCardView = itemView.findViewById(R.id.shake_sdk_other_attachment_root)
    private var removeButton: RelativeLayout = itemView.findViewById(R.id.shake_sdk_remove_file)
    private var removeButtonBackground: ImageView = itemView.findViewById(R.id.shake_sdk_remove_button_bg)

    private var fileNameTextView: TextView = itemView.findViewById(R.id.shake_sdk_attachment_file_name)
    private var fileExtensionTextView: TextView = itemView.findViewById(R.id.shake_sdk_attachment_file_ext)

    init {
        // adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION (-1) while
        // the item is being removed or rebound; a null callback makes the click do nothing.
        itemView.setOnSafeClickListener {
            onItemClick?.invoke(adapterPosition)
        }
        // Without a theme loader every color falls back to 0 and the radius to 0f.
        otherAttachmentRoot.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
        otherAttachmentRoot.radius = themeLoader?.borderRadius ?: 0f
        otherAttachmentRoot.setStrokeColor(themeLoader?.outlineColor ?: 0)
        val color = ColorStateList.valueOf(themeLoader?.backgroundColor ?: 0)
        removeButtonBackground.imageTintList = color
        removeButton.setOnSafeClickListener {
            onRemoveClick?.invoke(adapterPosition)
        }
    }

    fun bind(attachment: Attachment) {
        fileNameTextView.text = attachment.fileName
        fileExtensionTextView.text = attachment.fileExt
    }
}
