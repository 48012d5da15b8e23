/*
 * RecyclerView adapter for filter toggles that inflates the bottom-sheet toggle item layout per
 * row and hands each FilterItem, with a callback taking the item and a Boolean, to its
 * ToggleItemViewHolder. setItems replaces the list and redraws every row.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ToggleItemAdapter : RecyclerView.Adapter<ToggleItemViewHolder>() {

    private var items = listOf<FilterItem>()
    private var onItemClick: ((FilterItem, Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToggleItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.shake_sdk_bottom_sheet_dialog_toggle_item, parent, false)
        return ToggleItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ToggleItemViewHolder, position: Int) {
        // The callback is captured at bind time, so setOnItemClickListener only affects rows bound
        // afterwards or after setItems.
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(value: List<FilterItem>) {
        items = value
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((FilterItem, Boolean) -> Unit)?) {
        onItemClick = listener
    }
}
