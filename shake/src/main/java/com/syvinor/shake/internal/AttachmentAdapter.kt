package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * The items of the form's attachments row, by their view type: the add button (0), videos (1) and
 * other files (3) as file cards, images (2) with their preview. Each attachment sits at its index
 * in the form's list, which the callbacks of the row's ChoiceListItem take: onRefresh adds a file,
 * onSelect removes one, onLongPress, onPrimaryClick and onCancel open a video, an image or another
 * file.
 */
internal class AttachmentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The row's latest item; the holders read its callbacks at click time.
     */
    private var component: ChoiceListItem? = null

    private var items = listOf<IdentifiedCount>()

    fun setComponent(value: ChoiceListItem) {
        component = value
        items = value.items.filterIsInstance<IdentifiedCount>()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val onRemove: (Int) -> Unit = { component?.onSelect?.invoke(it) }

        return when (viewType) {
            0 -> object : RecyclerView.ViewHolder(
                inflater.inflate(R.layout.shake_sdk_component_attachment_add, parent, false)
            ) {}.apply { itemView.setOnSafeClickListener { component?.onRefresh?.invoke() } }
            1 -> FileAttachmentViewHolder(
                inflater.inflate(R.layout.shake_sdk_component_attachment_other, parent, false),
                { component?.onLongPress?.invoke(it) },
                onRemove,
            )
            2 -> AttachmentViewHolder(
                inflater.inflate(R.layout.shake_sdk_component_attachment_image, parent, false),
                { component?.onPrimaryClick?.invoke(it) },
                onRemove,
            )
            3 -> FileAttachmentViewHolder(
                inflater.inflate(R.layout.shake_sdk_component_attachment_other, parent, false),
                { component?.onCancel?.invoke(it) },
                onRemove,
            )
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is VideoAttachmentItem -> (holder as FileAttachmentViewHolder).bind(item.attachment)
            is ImageAttachmentItem -> (holder as AttachmentViewHolder).bind(item.attachment)
            is OtherAttachmentItem -> (holder as FileAttachmentViewHolder).bind(item.attachment)
        }
    }
}
