/*
 * Builds and binds RecyclerView holders for three component kinds by view type: 0 is text, 11 is
 * heading and 9 is panel. onCreateViewHolder inflates the matching layout, and bindComponent casts
 * both the holder and the item before it sets the component and calls bind.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

internal class ComponentAdapter : ComponentAdapterBase() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val holder: ComponentViewHolder
        // Any view type other than 0, 11 or 9 throws here.
        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.shake_sdk_component_text, parent, false)
                holder = TextViewHolder(view)
            }
            11 -> {
                val view = inflater.inflate(R.layout.shake_sdk_component_heading, parent, false)
                holder = HeadingViewHolder(view)
            }
            9 -> {
                val view = inflater.inflate(R.layout.shake_sdk_component_panel, parent, false)
                holder = PanelViewHolder(view)
            }
            else -> throw RuntimeException("Component not found")
        }

        return holder
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        bindComponent(holder, position)
    }

    private fun bindComponent(holder: ComponentViewHolder, position: Int) {
        // Unknown types return early, so bind is not called for them.
        when (holder.itemViewType) {
            0 -> {
                val textHolder = holder as TextViewHolder
                val component = getItem(position) as TextComponent
                textHolder.component = component
            }
            11 -> {
                val headingHolder = holder as HeadingViewHolder
                // Headings take the same TextComponent as plain text, and a mismatched item makes
                // the cast throw ClassCastException.
                val component = getItem(position) as TextComponent
                headingHolder.component = component
            }
            9 -> {
                val panelHolder = holder as PanelViewHolder
                val component = getItem(position) as PanelComponent
                panelHolder.component = component
            }
            else -> return
        }

        holder.bind()
    }
}
