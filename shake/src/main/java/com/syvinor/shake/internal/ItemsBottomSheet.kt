/*
 * Shows a titled list of FilterItem toggles in a bottom sheet. Each toggle from the adapter goes
 * to a listener with the item and a boolean.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ItemsBottomSheet(
    private val titleRes: Int,
    private val items: List<FilterItem>
) : BottomSheet() {

    private var onItemSelected: ((FilterItem, Boolean) -> Unit)? = null

    override fun createContentView(inflater: LayoutInflater): View {
        val contentView = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_toggle, null)
        contentView.findViewById<TextView>(R.id.shake_sdk_dialog_title)
            .setText(titleRes)

        val toggleItemAdapter = ToggleItemAdapter()
        // The listener is read only when the content view is built. setOnItemSelected must
        // therefore be called before initDialog, because a later change never reaches this
        // adapter.
        toggleItemAdapter.setOnItemClickListener(onItemSelected)
        toggleItemAdapter.setItems(items)

        contentView.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items)
            .apply {
                layoutManager = LinearLayoutManager(contentView.context)
                adapter = toggleItemAdapter
            }

        return contentView
    }

    fun setOnItemSelected(listener: ((FilterItem, Boolean) -> Unit)?) {
        onItemSelected = listener
    }

}
