/*
 * Maps each form view type to its holder and layout, then on bind hands the holder its item,
 * chosen by the same view type. Both steps cast, so an item's class must match its view type, or
 * bind throws ClassCastException. An unknown view type throws at creation; at bind it returns
 * before bind is called.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * The new ticket form: its heading (11), text fields (1) with their error lines (5), pickers (2),
 * the attachments row (4), the inspect button (6, shown as a panel) and the logo (3).
 */
internal class FormAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            11 -> HeadingViewHolder(inflater.inflate(R.layout.shake_sdk_component_heading, parent, false))
            1 -> TextFieldViewHolder(inflater.inflate(R.layout.shake_sdk_component_text_field, parent, false))
            5 -> ErrorViewHolder(inflater.inflate(R.layout.shake_sdk_component_error, parent, false))
            2 -> PickerViewHolder(inflater.inflate(R.layout.shake_sdk_component_picker, parent, false))
            4 -> AttachmentsViewHolder(inflater.inflate(R.layout.shake_sdk_component_attachments, parent, false))
            6 -> PanelViewHolder(inflater.inflate(R.layout.shake_sdk_component_panel, parent, false))
            3 -> LogoViewHolder(inflater.inflate(R.layout.shake_sdk_component_logo, parent, false))
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        // Switches on the view type that RecyclerView gave the holder from getItemViewType, so the
        // holder and the item at this position agree.
        when (holder.itemViewType) {
            11 -> (holder as HeadingViewHolder).component = getItem(position) as TextComponent
            1 -> (holder as TextFieldViewHolder).component = getItem(position) as TextFieldItem
            5 -> (holder as ErrorViewHolder).component = getItem(position) as ErrorItem
            2 -> (holder as PickerViewHolder).component = getItem(position) as PickerItem
            4 -> (holder as AttachmentsViewHolder).component = getItem(position) as ChoiceListItem
            // Every bind builds a new PanelComponent from the item's title and callback, so the
            // panel holder never receives the PressableItem itself.
            6 -> {
                // The pressable item holds the button's title in itemIndex.
                val item = getItem(position) as PressableItem
                (holder as PanelViewHolder).component = PanelComponent(item.itemIndex, item.onPressed)
            }
            3 -> (holder as LogoViewHolder).component = getItem(position) as LogoComponent
            else -> return
        }

        // Reached only after component has been set above, which bind reads.
        holder.bind()
    }
}
