/*
 * Builds the sheet's content from the toggle dialog layout: a title from the picker's label, and a
 * vertical list of the picker's choices whose tap handler reports the choice id before dismissing.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * Offers the choices of a form picker under its label; the index of the one tapped goes to
 * [onSelected] and the sheet closes.
 */
internal class PickerBottomSheet(
    private val picker: PickerItem,
    private val onSelected: (Int) -> Unit,
) : BottomSheet() {

    override fun createContentView(inflater: LayoutInflater): View {
        val contentView = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_toggle, null)
        // labelValue wins over the label resource; with neither, the title is set to null and
        // stays empty.
        contentView.findViewById<TextView>(R.id.shake_sdk_dialog_title).text =
            picker.labelValue ?: picker.label?.let { inflater.context.getString(it) }

        val listItemAdapter = ListItemAdapter()
        // The cast holds because this adapter is only given picker.items, which are all
        // PickerChoice values.
        listItemAdapter.setOnItemClickListener { item ->
            onSelected((item as PickerChoice).id)
            dismiss()
        }
        listItemAdapter.setItems(picker.items)

        contentView.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items).apply {
            layoutManager = LinearLayoutManager(contentView.context)
            adapter = listItemAdapter
        }

        return contentView
    }
}
