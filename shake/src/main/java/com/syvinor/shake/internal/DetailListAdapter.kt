/*
 * Builds and binds detail rows. Every holder is a DetailItemViewHolder, and binding casts both the
 * holder and the item, so every submitted item must report view type 7 and be a DetailListItem.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R
import com.syvinor.shake.internal.ui.activityHistoryDetail.DetailListItem

/**
 * The detail screen's list: one row (view type 7) per title and value.
 */
internal class DetailListAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        // Any other view type fails here, so no holder reaches the cast in onBindViewHolder that
        // would reject it.
        if (viewType != 7) throw RuntimeException("Component not found")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.shake_sdk_component_detail_item, parent, false)
        return DetailItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        (holder as DetailItemViewHolder).component = getItem(position) as DetailListItem
        holder.bind()
    }
}
