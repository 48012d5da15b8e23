/*
 * Binds one filter entry to a check box; a user change writes the new state into the item, then
 * reports item and state to the optional callback.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ToggleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val checkBox: CheckBox = itemView.findViewById(R.id.shake_sdk_toggle_item)

    fun bind(item: FilterItem, onItemClick: ((FilterItem, Boolean) -> Unit)?) {
        // The old listener is removed first, so setting the bound state reports nothing.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = item.title
        checkBox.isChecked = item.isSelected
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked
            onItemClick?.invoke(item, isChecked)
        }
    }
}
