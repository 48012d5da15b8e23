package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * The form's attachments row (view type 4): the attached files side by side, then the add button.
 */
internal class AttachmentsViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: ChoiceListItem

    private val adapter = AttachmentAdapter()

    init {
        itemView.findViewById<RecyclerView>(R.id.shake_sdk_attachments).let {
            it.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        }
    }

    override fun bind() {
        adapter.setComponent(component)
    }
}
