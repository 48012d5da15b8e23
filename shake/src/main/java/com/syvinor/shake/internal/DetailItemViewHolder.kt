/*
 * Shows one detail row's title and value in two text views.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem

internal class DetailItemViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    /**
     * Must be set before bind is called; reading it while unset throws.
     */
    lateinit var component: DetailListItem

    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_detail_item_title)
    private val valueView: TextView = itemView.findViewById(R.id.shake_sdk_detail_item_value)

    override fun bind() {
        titleView.text = component.title
        valueView.text = component.value
    }
}
