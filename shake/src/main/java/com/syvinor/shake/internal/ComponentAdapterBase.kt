package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * Shows a list of items, each with the holder of its view type. A submitted list is diffed against
 * the shown one: items with the same id and view type are the same row, and a changed row gets the
 * new item as its payload.
 */
internal abstract class ComponentAdapterBase : ListAdapter<BaseItem, ComponentViewHolder>(ItemDiff) {

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    private object ItemDiff : DiffUtil.ItemCallback<BaseItem>() {
        override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean =
            oldItem.id == newItem.id && oldItem.viewType == newItem.viewType

        override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean =
            oldItem == newItem

        override fun getChangePayload(oldItem: BaseItem, newItem: BaseItem): Any = newItem
    }
}
