/*
 * RecyclerView adapter that inflates one bottom-sheet list item layout per row and hands each
 * ListItem, with the current click callback, to its ListItemViewHolder. setItems replaces the
 * whole list and redraws every row.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ListItemAdapter : RecyclerView.Adapter<ListItemViewHolder>() {

    private var items = listOf<ListItem>()
    private var onItemClick: ((ListItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.shake_sdk_bottom_sheet_dialog_list_item, parent, false)
        return ListItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        // The callback is passed at bind time, so a listener set later reaches only rows bound
        // afterwards or after setItems.
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(value: List<ListItem>) {
        items = value
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((ListItem) -> Unit)?) {
        onItemClick = listener
    }
}
